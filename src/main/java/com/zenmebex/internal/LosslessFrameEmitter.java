/*
 * Suspend lambda of arity three that, given a FlowCollector, emits an empty map into it and
 * completes with Unit. invoke passes its three arguments to runLambda, which creates a fresh
 * instance, stores the collector in flow and runs invokeSuspend once. invokeSuspend is a two-state
 * machine: label 0 emits and may return COROUTINE_SUSPENDED, label 1 is the resume after that
 * emit, and any other label throws IllegalStateException with a message from decryptInto.
 * decryptInto and decodeName resolve helper methods through MethodCache by reflection and update
 * the static counters, which stay in 0..127.
 */
package com.zenmebex.internal;

import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.flow.FlowCollector;

import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import java.util.Map;

import kotlin.collections.MapsKt;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

final class LosslessFrameEmitter extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    private static byte[] keyBytes = null;
    private static int keyOffset = 0;
    private static int cursorHead;
    private static int cursorTail;
    private static int seqA;
    private static int seqB;
    /**
     * decryptInto uses this two ways: xored with a constant to seed CharCursor.decode, and passed
     * unchanged as the third long argument of each per-char call.
     */
    private static long xorKey;
    /**
     * The FlowCollector set by runLambda; invokeSuspend emits into it.
     */
    private Object flow;
    /**
     * 0 before the emit and 1 after it; invokeSuspend branches on it when resumed.
     */
    private int label;

    static {
        initKeys();
        cursorHead = 0;
        cursorTail = 1;
        seqA = 0;
        seqB = 1;
        xorKey = -4710261184642949370L;
    }

    public LosslessFrameEmitter(Continuation<? super LosslessFrameEmitter> continuation) {
        // Arity 3 matches Function3: collector, throwable and continuation.
        super(3, (Continuation<Object>) (Continuation) continuation);
    }

    // Decodes an obfuscated string into out[0], resolving the helper methods reflectively.
    private static void decryptInto(String encoded, int length, Object[] out) {
        try {
            int head = cursorHead;
            int next = head + 33;
            cursorTail = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            Object source;
            if (encoded != null) {
                head += 65;
                cursorTail = head % 128;
                source = encoded.toCharArray();
            } else {
                source = encoded;
            }
            char[] chars = (char[]) source;
            CharCursor cursor = new CharCursor();
            // CharCursor.decode yields the working array whose first four chars act as a repeating
            // mask for the rest.
            char[] decoded = CharCursor.decode(LosslessFrameEmitter.xorKey ^ 0xece45d975dedad32L, chars, length);
            // Decoding starts at index 4 because positions 0 to 3 hold the mask and are never
            // overwritten, so decoded[index % 4] stays the same throughout.
            cursor.index = 4;
            while (true) {
                int index = cursor.index;
                if (index >= decoded.length) {
                    break;
                }
                cursorHead = (cursorTail + 33) % 128;
                // offset counts from the first data char; index 9 gives offset 5 and is xored with
                // decoded[9 % 4], that is decoded[1].
                int offset = cursor.offset = index - 4;
                long value = decoded[index] ^ decoded[index % 4];
                long position = offset;
                long key = LosslessFrameEmitter.xorKey;
                Throwable error;
                step: {
                    char charValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = key;
                        args[1] = position;
                        args[0] = value;
                        // MethodCache is tried first; findMethod runs only on a miss, with lookup
                        // values derived from platform calls and a decodeName result, taking three
                        // long parameters.
                        Object method = MethodCache.cachedMethod(408957760);
                        if (method == null) {
                            int lookupBase = 3402 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                            int lookupLength = Drawable.resolveOpacity(0, 0) + 41;
                            float maxVolume = AudioTrack.getMaxVolume();
                            char lookupKey = (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 47620);
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            String name = decodeName(b, b1, (byte) b1);
                            Class[] types = new Class[3];
                            Class<Long> longType = long.class;
                            types[0] = longType;
                            types[1] = longType;
                            types[2] = longType;
                            method = MethodCache.findMethod(lookupBase, lookupLength, lookupKey, -224303238, false, name, types);
                        }
                        // The result replaces the char in place, so once the loop ends decoded
                        // holds the final text from index 4 on.
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        error = e;
                        break step;
                    }
                    decoded[index] = charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        // Called with cursor in both arguments. Nothing else here changes
                        // cursor.index, so the loop depends on this call to move forward.
                        Object method = MethodCache.cachedMethod(359448991);
                        if (method == null) {
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            int lookupBase = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 4203;
                            int lookupLength = KeyEvent.getDeadChar(0, 0) + 37;
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            char lookupKey = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1);
                            byte b = (byte) 0;
                            byte b1 = (byte) (b + 1);
                            method = MethodCache.findMethod(lookupBase, lookupLength, lookupKey, -5401179, false, decodeName(b, b1, (byte) (b1 - 1)),
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable e) {
                        error = e;
                    }
                }
                // Reflection wraps exceptions in InvocationTargetException, so the cause is thrown
                // when present, else the exception itself.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // The four mask chars are dropped, so decoded must hold at least four chars.
            out[0] = new String(decoded, 4, decoded.length - 4);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Creates an instance through the arity constructor, stores the collector and runs the first
     * step, returning COROUTINE_SUSPENDED or Unit.
     */
    private static Object runLambda(FlowCollector collector, Throwable cause, Continuation<? super Unit> continuation) {
        LosslessFrameEmitter emitter = new LosslessFrameEmitter(3, continuation);
        emitter.flow = collector;
        Object result = emitter.invokeSuspend(Unit.INSTANCE);
        seqA = (seqB + 79) % 128;
        return result;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        seqB = (seqA + 109) % 128;
        // p1 must be a FlowCollector, p2 a Throwable or null, and p3 a Continuation; other types
        // fail with ClassCastException.
        Object result = runLambda((FlowCollector) p1, (Throwable) p2, (Continuation) p3);
        seqA = (seqB + 3) % 128;
        return result;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        int label = this.label;
        if (label != 0) {
            if (label != 1) {
                int keyCode = KeyEvent.keyCodeFromString("");
                Object[] result = new Object[1];
                decryptInto("",
                        keyCode, result);
                String message = ((String) result[0]).intern();
                throw new IllegalStateException(message);
            }
            // Label 1 is the resume after a suspended emit. throwOnFailure rethrows a failure the
            // emit completed with; otherwise the lambda finishes with Unit.
            ResultKt.throwOnFailure(obj);
        } else {
            ResultKt.throwOnFailure(obj);
            FlowCollector flowCollector = (FlowCollector) flow;
            Map value = MapsKt.emptyMap();
            // label is set before emit so that a resume after suspension takes the label 1 path
            // instead of emitting again.
            this.label = 1;
            // emit returns COROUTINE_SUSPENDED when the collector suspends; the lambda passes that
            // marker up and is resumed later through invokeSuspend.
            if (flowCollector.emit(value, this) == suspended) {
                int next = seqA + 31;
                seqB = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
                return suspended;
            }
        }
        Unit unit = Unit.INSTANCE;
        seqA = (seqB + 5) % 128;
        return unit;
    }

    // Builds a lookup name from keyBytes.
    private static String decodeName(byte keyIndex, int seed, byte lengthArg) {
        // keyPos starts at keyIndex * 4 + 4 and the output holds 1 - 2 * lengthArg bytes, so
        // lengthArg must be 0 or negative; lengthArg -1 gives 3 bytes, last index 2.
        int keyPos = keyIndex * 4 + 4;
        int doubled = lengthArg * 2;
        byte[] key = keyBytes;
        int value = seed * 3 + 97;
        byte[] decoded = new byte[1 - doubled];
        int last = 0 - doubled;
        fill: {
            int step;
            int outPos;
            if (key == null) {
                // With no key table, value restarts from keyPos and the first step is last.
                value = keyPos;
                step = last;
                outPos = 0;
            } else {
                int pos = 0;
                decoded[pos] = (byte) value;
                outPos = pos + 1;
                if (pos == last) {
                    break fill;
                }
                step = key[keyPos];
            }
            while (true) {
                keyPos++;
                // Each following byte is the previous value minus the current step, truncated to a
                // byte.
                value += -step;
                int pos = outPos;
                decoded[pos] = (byte) value;
                outPos = pos + 1;
                if (pos == last) {
                    break;
                }
                step = key[keyPos];
            }
        }
        // The String(byte[], int) constructor uses 0 as the high byte, so each char equals its
        // byte taken as unsigned.
        return new String(decoded, 0);
    }

    /**
     * Replaces keyBytes and keyOffset for every caller of decodeName.
     */
    public static void initKeys() {
        keyBytes = new byte[]{};
        keyOffset = 163;
    }

    /**
     * Used by runLambda to pass the arity explicitly along with the continuation.
     */
    public LosslessFrameEmitter(int arity, Continuation continuation) {
        super(arity, (Continuation<Object>) (Continuation) continuation);
    }

    /**
     * The unchecked cast lets any Throwable escape without a throws clause; the RuntimeException
     * return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
