/*
 * Wraps a flow failure in a MediaEvent.Failure and emits it to a FlowCollector, taking the
 * collector, throwable and continuation as a suspend error handler does. invoke hands off to
 * createCatch, which builds a fresh instance, stores the collector in kind and the throwable in
 * failure, and runs invokeSuspend once with Unit. The state field lets a suspended emit resume
 * into case 1 and finish with Unit. decodeString and decodeName serve only the
 * IllegalStateException raised for any other state, and they reach helper methods through
 * MethodCache by reflection.
 */
package com.zenmebex.internal;

import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.flow.FlowCollector;

import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

final class ErrorCollector extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    private static byte[] decodeBytes;
    private static int decodeKey;
    private static int toggleA;
    private static int toggleB;
    private static int cursor;
    private static int offset;
    private static long seed;
    /**
     * Holds the FlowCollector from createCatch until case 0 of invokeSuspend starts the emit and
     * clears it.
     */
    private Object kind;
    private Object failure;
    /**
     * 0 before the emit is issued and 1 after it; any other value reaches the exception branch of
     * invokeSuspend.
     */
    private int state;

    static {
        // Runs before the other assignments, so decodeBytes is non-null before decodeName can read
        // it.
        initStatics();
        toggleA = 0;
        toggleB = 1;
        cursor = 0;
        offset = 1;
        seed = -8492422115866483392L;
    }

    public ErrorCollector(Continuation<? super ErrorCollector> continuation) {
        super(3, (Continuation<Object>) (Continuation) continuation);
    }

    public ErrorCollector(int arity, Continuation continuation) {
        super(arity, (Continuation<Object>) (Continuation) continuation);
    }

    // Decodes an obfuscated string into out[0].
    private static void decodeString(String encoded, int len, Object[] out) {
        // Builds the text in out[0]. The chars are prepared with a key derived from seed. Each
        // position from 4 onward is then replaced by the Character that a reflected method
        // returns, and the first four chars are left out of the result. The loop advances only
        // through the reflected step method, which gets the cursor as both arguments, so that call
        // is what moves position forward.
        try {
            char[] decoded = null;
            if (encoded != null) {
                toggleA = (toggleB + 67) % 128;
                decoded = encoded.toCharArray();
            }
            DecodeCursor eCon = new DecodeCursor();
            decoded = DecodeCursor.prepare(seed ^ 0xece45d975dedad32L, decoded, len);
            eCon.position = 4;
            while (eCon.position < decoded.length) {
                int index = eCon.position;
                toggleA = (toggleB + 123) % 128;
                int shifted = eCon.offset = index - 4;
                // Each char is combined with one of the first four chars; at index 6, for example,
                // it is XORed with the char at index 2.
                long mixed = decoded[index] ^ decoded[index % 4];
                long shiftedIndex = shifted;
                long currentSeed = seed;
                try {
                    Object[] args = new Object[3];
                    args[2] = currentSeed;
                    args[1] = shiftedIndex;
                    args[0] = mixed;
                    // The decoding methods are resolved lazily and cached.
                    Object method = MethodCache.get(408957760);
                    // On a cache miss, the lookup arguments and the name are computed and
                    // MethodCache.load resolves the method; later iterations get it from
                    // MethodCache.get.
                    if (method == null) {
                        int lookupStart = 3401 - ImageFormat.getBitsPerPixel(0);
                        int lookupLength = 41 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                        long threadTime = SystemClock.currentThreadTimeMillis();
                        char lookupKey = (char) ((threadTime < -1L ? -1
                                : threadTime == -1L ? 0 : 1) + 47620);
                        byte zero = (byte) 0;
                        byte nameValue = (byte) zero;
                        String name = decodeName(zero, nameValue, (byte) nameValue);
                        Class[] types = new Class[3];
                        Class<Long> longType = long.class;
                        types[0] = longType;
                        types[1] = longType;
                        types[2] = longType;
                        method = MethodCache.load(lookupStart, lookupLength, lookupKey, -224303238, false, name, types);
                    }
                    decoded[index] = (Character) ((Method) method).invoke(null, args);

                    Object[] stepArgs = new Object[2];
                    stepArgs[1] = eCon;
                    stepArgs[0] = eCon;
                    Object stepMethod = MethodCache.get(359448991);
                    if (stepMethod == null) {
                        int lookupStart = View.MeasureSpec.makeMeasureSpec(0, 0) + 4204;
                        long nanos = SystemClock.elapsedRealtimeNanos();
                        int lookupLength = (nanos < 0L ? -1 : nanos == 0L ? 0 : 1) + 36;
                        char lookupKey = (char) View.resolveSizeAndState(0, 0, 0);
                        byte zero = (byte) 0;
                        byte one = (byte) (zero + 1);
                        stepMethod = MethodCache.load(lookupStart, lookupLength, lookupKey, -5401179, false,
                                decodeName(zero, one, (byte) (one - 1)),
                                new Class[]{Object.class, Object.class});
                    }
                    ((Method) stepMethod).invoke(null, stepArgs);
                } catch (Throwable e) {
                    // Method.invoke wraps an exception thrown by the target in
                    // InvocationTargetException, so the cause is rethrown to bring back the
                    // original. A throwable with no cause is rethrown as it is.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            out[0] = new String(decoded, 4, decoded.length - 4);
        } catch (Throwable undeclared) {
            // rethrowUnchecked throws by itself, so checked throwables can leave a method that
            // declares none; the throw keyword is never reached.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * A new instance is made for every call, so state starts at 0 and kind and failure belong to
     * this invocation alone.
     */
    private static Object createCatch(FlowCollector emitter, Throwable throwable, Continuation<? super Unit> continuation) {
        ErrorCollector catchBlock = new ErrorCollector(3, continuation);
        catchBlock.kind = emitter;
        catchBlock.failure = throwable;
        Object result = catchBlock.invokeSuspend(Unit.INSTANCE);
        cursor = (offset + 125) % 128;
        return result;
    }

    @Override
    public final Object invoke(Object emitter, Object throwable, Object continuation) {
        int counter = offset + 125;
        cursor = counter % 128;
        // offset is set to 1 in the static block and never changed in this class, so counter is
        // 126, parity is 0 and the branch below is skipped.
        int parity = counter % 2;
        Object result = createCatch((FlowCollector) emitter, (Throwable) throwable, (Continuation) continuation);
        if (parity != 0) {
            // Obfuscation guard; throws ArithmeticException when taken.
            int guard = 18 / 0;
        }
        return result;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        cursor = (offset + 7) % 128;
        kotlin.coroutines.intrinsics.CoroutineSingletons wasSuspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;

        // After a suspension, the continuation calls invokeSuspend again with the emit result, and
        // that call lands in case 1.
        switch (this.state) {
            case 0:
                ResultKt.throwOnFailure(outcome);
                FlowCollector emitter = (FlowCollector) this.kind;
                Throwable throwable = (Throwable) this.failure;
                MediaEvent.Failure failure = new MediaEvent.Failure(throwable);
                // kind is cleared and state set to 1 before emitting, so a resumed call takes case
                // 1 and does not emit a second time.
                this.kind = null;
                this.state = 1;
                if (emitter.emit(failure, this) == wasSuspended) {
                    return wasSuspended;
                } else {
                    break;
                }
            case 1:
                ResultKt.throwOnFailure(outcome);
                cursor = (offset + 9) % 128;
                break;
            default:
                // The message comes from decodeString, and intern returns the canonical String
                // instance.
                int len = ViewConfiguration.getScrollBarSize() >> 8;
                Object[] out = new Object[1];
                decodeString("", len, out);
                String templateKey = ((String) out[0]).intern();
                throw new IllegalStateException(templateKey);
        }
        return Unit.INSTANCE;
    }

    // Builds a short name from the decode byte table.
    private static String decodeName(int lengthKey, int valueKey, int indexKey) {
        byte[] table = decodeBytes;
        int tableIndex = 4 - indexKey * 3;
        int start = valueKey * 3 + 97;
        int scaledLength = lengthKey * 3;
        byte[] decoded = new byte[1 - scaledLength];
        int lastIndex = 0 - scaledLength;
        int index = -1;
        int value;
        if (table == null) {
            value = -start + tableIndex++;
            index = -1;
        } else {
            value = start;
        }
        while (true) {
            index++;
            decoded[index] = (byte) value;
            if (index == lastIndex) {
                return new String(decoded, 0);
            }
            byte delta = table[tableIndex];
            tableIndex++;
            value = -delta + value;
        }
    }

    public static void initStatics() {
        decodeBytes = new byte[]{};
        decodeKey = 163;
    }

    /**
     * The generic throws clause lets a checked Throwable escape undeclared, and the
     * RuntimeException return type lets callers write throw rethrowUnchecked(...).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
