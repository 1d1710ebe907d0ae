/*
 * Turns encoded character data into strings and also serves as a two-argument coroutine lambda.
 * decodeString shifts each source character by an offset and replaces it with the result of a
 * reflectively resolved per-character method, while a second reflective method advances a shared
 * ShiftState. It may then rotate and reverse the characters, and it stores the string in
 * result[0]. decodeText derives, from the static key table, the string passed to
 * ReflectionCache.resolve when a method is missing. invoke reaches a fresh instance's
 * invokeSuspend through launch and create.
 */
package com.zenmebex.internal;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

final class DecodeContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    private Object source;
    /**
     * invokeSuspend branches on this: zero passes its argument to ResultKt.throwOnFailure, and any
     * other value builds a message with decodeString and throws.
     */
    private int mode;
    /**
     * Copied into every new instance made by create.
     */
    private int argument;
    /**
     * Table whose bytes decodeText subtracts one by one; initKey sets it, so it must run before
     * decodeText reads it.
     */
    private static byte[] key;
    private static int keyIndex;
    /**
     * Its value is handed as the second int argument to the per-character transform in
     * decodeString.
     */
    private static int pendingError;
    /**
     * This and the three counters below are updated modulo 128 from one another, so from
     * nonnegative starts they stay within 0 to 127.
     */
    private static int seq;
    private static int seqNext;
    private static int stateIndex;
    private static int stateLimit;

    static {
        keyIndex = 0;
        // Runs during class initialization, so key is set before any static method of this class
        // can reach decodeText.
        initKey();
        seq = 0;
        seqNext = 1;
        stateIndex = 0;
        stateLimit = 1;
        pendingError = 1255640588;
    }

    public DecodeContinuation(Object source, int argument, Continuation<? super DecodeContinuation> continuation) {
        // Arity 2 matches Function2, whose invoke takes the scope and the continuation.
        super(2, (Continuation<Object>) (Continuation) continuation);
        this.argument = argument;
    }

    /**
     * Builds a string of length characters from encoded: character i becomes offset plus
     * encoded[i], then the transform's return value. The buffer is then rotated left by shift when
     * shift is positive and reversed when reverse is set, and the outcome goes to result[0] rather
     * than being returned.
     */
    private static void decodeString(int shift, boolean reverse, int offset, int length, String encoded, Object[] result) {
        try {
            int counter = seq + 1;
            seqNext = counter % 128;
            if (counter % 2 == 0) {
                throw null;
            }
            char[] chars = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
            ShiftState shiftState = new ShiftState();
            char[] decoded = new char[length];
            shiftState.index = 0;
            Throwable failure;
            // The reflectively invoked methods transform each character and advance shiftState.index.
            decoding:
            while (true) {
                int index = shiftState.index;
                if (index >= length) {
                    if (shift > 0) {
                        seq = (seqNext + 73) % 128;
                        shiftState.shift = shift;
                        char[] copy = new char[length];
                        System.arraycopy(decoded, 0, copy, 0, length);
                        // Rotation left by shift: with length 5 and shift 2, abcde becomes cdeab,
                        // because the first two characters move to the end; a shift larger than
                        // length gives a negative count and arraycopy throws.
                        System.arraycopy(copy, 0, decoded, length - shiftState.shift, shiftState.shift);
                        System.arraycopy(copy, shiftState.shift, decoded, 0, length - shiftState.shift);
                    }
                    if (reverse) {
                        char[] reversed = new char[length];
                        shiftState.index = 0;
                        while (true) {
                            int position = shiftState.index;
                            if (position >= length) {
                                decoded = reversed;
                                break;
                            }
                            int step = seqNext + 51;
                            seq = step % 128;
                            if (step % 2 != 0) {
                                reversed[position] = decoded[length * position - 1];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = shiftState;
                                    args[0] = shiftState;
                                    Object method = ReflectionCache.lookup(97372616);
                                    if (method == null) {
                                        int start = View.combineMeasuredStates(0, 0) + 1219;
                                        int span = 56 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                                        char seed = (char) Color.alpha(0);
                                        byte base = (byte) keyIndex;
                                        method = ReflectionCache.resolve(start, span, seed, -284385806, false,
                                                decodeText(base, base, base), new Class[]{Object.class, Object.class});
                                    }
                                    ((Method) method).invoke(null, args);
                                } catch (Throwable throwable) {
                                    failure = throwable;
                                    break decoding;
                                }
                            } else {
                                // Mirror copy: position p takes decoded[length - p - 1], so with
                                // length 4 index 0 reads index 3 and index 3 reads index 0.
                                reversed[position] = decoded[length - position - 1];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = shiftState;
                                    args[0] = shiftState;
                                    Object method = ReflectionCache.lookup(97372616);
                                    if (method == null) {
                                        int start = (ViewConfiguration.getPressedStateDuration() >> 16) + 1219;
                                        int span = View.MeasureSpec.makeMeasureSpec(0, 0) + 56;
                                        float distance = PointF.length(0.0F, 0.0F);
                                        char seed = (char) (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1);
                                        byte base = (byte) keyIndex;
                                        method = ReflectionCache.resolve(start, span, seed, -284385806, false,
                                                decodeText(base, base, base), new Class[]{Object.class, Object.class});
                                    }
                                    ((Method) method).invoke(null, args);
                                } catch (Throwable throwable) {
                                    failure = throwable;
                                    break decoding;
                                }
                            }
                        }
                    }
                    result[0] = new String(decoded);
                    return;
                }
                seq = (seqNext + 43) % 128;
                // The sum is narrowed to char, so it wraps modulo 65536; shiftState.value keeps
                // the untransformed source character.
                char c = decoded[index] = (char) (offset + (shiftState.value = chars[index]));
                int transformKey = pendingError;
                char charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = transformKey;
                    args[0] = (int) c;
                    // The transform takes the shifted char code and pendingError as two ints and
                    // returns a Character that replaces the shifted value at the same index.
                    Object method = ReflectionCache.lookup(2116983379);
                    if (method == null) {
                        int start = View.resolveSizeAndState(0, 0, 0) + 5326;
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        int span = 44 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
                        char seed = (char) ((android.os.Process.myTid() >> 22) + 29029);
                        int baseIndex = keyIndex;
                        byte base = (byte) baseIndex;
                        String name = decodeText((byte) (baseIndex + 1), base, (byte) base);
                        Class[] types = new Class[2];
                        types[1] = types[0] = int.class;
                        method = ReflectionCache.resolve(start, span, seed, -1796223383, false, name, types);
                    }
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable throwable) {
                    failure = throwable;
                    break;
                }
                decoded[index] = charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = shiftState;
                    args[0] = shiftState;
                    // The advancing method is taken from ReflectionCache by id and resolved
                    // through ReflectionCache.resolve only when lookup returns null; it receives
                    // shiftState as both arguments.
                    Object method = ReflectionCache.lookup(97372616);
                    if (method == null) {
                        int start = Color.argb(0, 0, 0, 0) + 1219;
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        int span = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 55;
                        char seed = (char) (Color.rgb(0, 0, 0) + 16777216);
                        byte base = (byte) keyIndex;
                        method = ReflectionCache.resolve(start, span, seed, -284385806, false,
                                decodeText(base, base, base), new Class[]{Object.class, Object.class});
                    }
                    ((Method) method).invoke(null, args);
                    continue;
                } catch (Throwable throwable) {
                    failure = throwable;
                }
                break;
            }
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
            // the underlying cause is rethrown when present and the failure itself otherwise.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        }
        catch (Throwable throwable) {
            // sneakyThrow lets checked throwables leave this method unwrapped even though it
            // declares none.
            throw DecodeContinuation.sneakyThrow(throwable);
        }
    }

    private Object launch(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // Builds a fresh instance for the given continuation and runs its body directly with Unit
        // as the resumed value.
        stateIndex = (stateLimit + 105) % 128;
        ((DecodeContinuation) (Object) this.create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
        throw null;
    }

    @Override
    public final Continuation<Unit> create(Object object, Continuation<?> continuation) {
        DecodeContinuation decodeContinuation = new DecodeContinuation(null, this.argument, (Continuation) continuation);
        int n = stateIndex + 43;
        stateLimit = n % 128;
        if (n % 2 == 0) {
            throw null;
        }
        return (Continuation) decodeContinuation;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        int n = stateIndex + 27;
        stateLimit = n % 128;
        n %= 2;
        this.launch((CoroutineScope) object, (Continuation) object2);
        throw null;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        int n = stateIndex + 37;
        stateLimit = n % 128;
        if (n % 2 == 0) {
            kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
            throw null;
        }
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        if (this.mode == 0) {
            ResultKt.throwOnFailure(object);
            throw null;
        }
        // The shift, offset and length come from Android platform calls before being passed to
        // decodeString; the interned result becomes the exception message.
        int shift = View.resolveSizeAndState(0, 0, 0) + 41;
        int offset = 126 - (android.os.Process.myPid() >> 22);
        float distance = PointF.length(0.0f, 0.0f);
        int length = 47 - (distance > 0.0f ? 1 : distance == 0.0f ? 0 : -1);
        Object[] result = new Object[1];
        decodeString(shift, false, offset, length, "", result);
        String message = ((String) result[0]).intern();
        throw new IllegalStateException(message);
    }

    /**
     * Produces 1 - count * 4 characters. The first byte is 108 - base * 6, or its negation plus
     * the size when key is null, and each later byte is the previous one minus the next key byte.
     */
    private static String decodeText(short base, byte start, short count) {
        int position = start * 3 + 4;
        byte[] table = key;
        // count must be zero or negative for a positive size: count -1 gives five bytes and reads
        // four key bytes from index start * 3 + 4 onward, while count 0 gives one byte and reads
        // none.
        int size = 1 - count * 4;
        int value = 108 - base * 6;
        byte[] bytes = new byte[size];
        int written;
        if (table == null) {
            value = -value + size;
            position++;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            int next = written + 1;
            bytes[written] = (byte) value;
            if (next == size) {
                // The String constructor with high byte 0 maps each byte to the char with its
                // unsigned value, so no charset is involved.
                return new String(bytes, 0);
            }
            value = -table[position] + value;
            position++;
            written = next;
        }
    }

    public static void initKey() {
        key = new byte[]{};
        keyIndex = 0;
    }

    /**
     * The cast to T is unchecked and erased, so the throwable is rethrown as is without a throws
     * clause; the RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
