/*
 * Suspend lambda of arity two that turns a map of LosslessMedia entries into a Flow. It does this
 * by handing the owning LosslessFrameData, the map and the frame key's bitmap to
 * LosslessFrameData.createFlow. invoke casts its arguments, then collect builds a fresh instance
 * through create, which copies owner and frameKey and stores the map in data. collect then runs
 * invokeSuspend once, and the flow comes back directly without suspending. Resuming with any label
 * other than 0 ends in an IllegalStateException whose message comes from decryptInto. decryptInto
 * and decodeName resolve helper methods through MethodCache by reflection, and the static counters
 * are shared by every instance.
 */
package com.zenmebex.internal;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.Flow;

import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.zenmebex.liveness.sdk.core.model.DataContainer;

import java.lang.reflect.Method;
import java.util.Map;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

final class LosslessFrameCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * decodeName reads keyBytes at positions derived from its arguments, and initKeys sets it, so
     * the static block must run initKeys before any lookup.
     */
    private static byte[] keyBytes = null;
    private static int keyOffset = 0;
    /**
     * decryptInto advances these static counters as it runs. Each update takes its result modulo
     * 128, so from their starting values 0 and 1 they stay in 0..127, and they are shared by all
     * callers.
     */
    private static int cursorHead;
    private static int cursorTail;
    /**
     * These follow the same modulo-128 pattern around create, invoke, collect and invokeSuspend;
     * for example seqA 0 gives seqB (0 + 61) % 128 = 61 in collect.
     */
    private static int seqA;
    private static int seqB;
    /**
     * decryptInto mixes these into its round values: xorCharC and xorCharA after an xor with a
     * long constant and a cast back to char, xorCharD and xorCharB passed directly as round keys.
     */
    private static char xorCharA;
    private static char xorCharB;
    private static char xorCharC;
    private static char xorCharD;
    /**
     * Coroutine state read by invokeSuspend; 0 means the first run.
     */
    private int label;
    /**
     * Holds the map passed to create; invokeSuspend reads it back as the map handed to createFlow.
     */
    private Object data;
    private LosslessFrameData owner;
    private FrameKey frameKey;

    static {
        initKeys();
        cursorHead = 0;
        cursorTail = 1;
        seqA = 0;
        seqB = 1;
        xorCharA = '\u529d';
        xorCharB = '\u14a8';
        xorCharC = '\u6920';
        xorCharD = '\u8b27';
    }

    public LosslessFrameCollector(
            LosslessFrameData owner,
            FrameKey frameKey,
            Continuation<? super LosslessFrameCollector> continuation) {
        // Arity 2 matches Function2: the map and the continuation. The double cast widens the
        // continuation's type parameter to Object, as the SuspendLambda constructor takes it.
        super(2, (Continuation<Object>) (Continuation) continuation);
        this.owner = owner;
        this.frameKey = frameKey;
    }

    // Decodes an obfuscated string into out[0] in 16-round blocks of two chars.
    private static void decryptInto(String encoded, int length, Object[] out) {
        try {
            Object source;
            if (encoded != null) {
                int next = cursorHead + 43;
                cursorTail = next % 128;
                if (next % 2 == 0) {
                    source = encoded.toCharArray();
                    int unused = 52 / 0;
                } else {
                    source = encoded.toCharArray();
                }
            } else {
                source = encoded;
            }
            // Each block reads two chars, so encoded must hold an even number of chars.
            char[] chars = (char[]) source;
            CharCursor counter = new CharCursor();
            char[] decoded = new char[chars.length];
            counter.index = 0;
            char[] pair = new char[2];
            // Each pass of the outer loop decodes one two-char block starting at counter.index,
            // and the loop ends once that index reaches the input length.
            blocks: while (true) {
                int index = counter.index;
                if (index >= chars.length) {
                    break;
                }
                pair[0] = chars[index];
                index++;
                pair[1] = chars[index];
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so round 1
                // uses 17721, round 2 uses -22782, and it ends at -589824.
                int sum = 58224;
                int round = 0;
                Throwable error;
                while (true) {
                    if (round < 16) {
                        cursorHead = (cursorTail + 61) % 128;
                        char second = pair[1];
                        char first = pair[0];
                        // The first half, shifted left by 4 and (unsigned) right by 5, feeds the
                        // arguments; the reflected method combines them with pair[1] and returns
                        // the new second half.
                        int mixed = first + sum ^ (first << 4) + (char) (int) (xorCharC ^ 0x29968eb57e2a3b87L);
                        int shifted = first >>> 5;
                        char roundKey = LosslessFrameCollector.xorCharD;
                        Object[] args;
                        Object method;
                        try {
                            args = new Object[4];
                            args[3] = (int) roundKey;
                            args[2] = shifted;
                            args[1] = mixed;
                            args[0] = (int) second;
                            // The method with this id is taken from MethodCache first. findMethod
                            // runs only on a miss, with lookup values computed from platform calls
                            // and a name built by decodeName.
                            method = MethodCache.cachedMethod(1588842985);
                        } catch (Throwable e) {
                            error = e;
                            break;
                        }
                        Class<Integer> intType = int.class;
                        char charValue;
                        try {
                            if (method == null) {
                                int lookupBase = ExpandableListView.getPackedPositionType(0L) + 1601;
                                int lookupLength = 44 - KeyEvent.keyCodeFromString("");
                                char lookupKey = (char) (android.os.Process.myPid() >> 22);
                                byte b = (byte) (keyBytes[1] + 1);
                                byte b1 = (byte) b;
                                method = MethodCache.findMethod(lookupBase, lookupLength, lookupKey, -1267563053, false, decodeName(b, b1, (byte) b1),
                                        new Class[]{intType, intType, intType, intType});
                            }
                            // invoke returns a boxed Character here, so the cast fails if the
                            // resolved method returns anything else.
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break;
                        }
                        // The second half is replaced before the first half is mixed, so the
                        // second call in the round sees the freshly updated value.
                        pair[1] = charValue;
                        char left = pair[0];
                        int mixedNext = charValue + sum
                                ^ (charValue << 4) + (char) (int) (LosslessFrameCollector.xorCharA ^ 0x29968eb57e2a3b87L);
                        int shiftedNext = charValue >>> 5;
                        char roundKeyNext = LosslessFrameCollector.xorCharB;
                        char charValueNext;
                        try {
                            Object[] nextArgs = new Object[4];
                            nextArgs[3] = (int) roundKeyNext;
                            nextArgs[2] = shiftedNext;
                            nextArgs[1] = mixedNext;
                            nextArgs[0] = (int) left;
                            Object nextMethod = MethodCache.cachedMethod(1588842985);
                            if (nextMethod == null) {
                                int lookupBase = TextUtils.getTrimmedLength("") + 1601;
                                int lookupLength = 44 - ExpandableListView.getPackedPositionType(0L);
                                char lookupKey = (char) View.getDefaultSize(0, 0);
                                byte b = (byte) (keyBytes[1] + 1);
                                byte b1 = (byte) b;
                                nextMethod = MethodCache.findMethod(lookupBase, lookupLength, lookupKey, -1267563053, false, decodeName(b, b1, (byte) b1),
                                        new Class[]{intType, intType, intType, intType});
                            }
                            charValueNext = (Character) ((Method) nextMethod).invoke(null, nextArgs);
                        } catch (Throwable e) {
                            error = e;
                            break;
                        }
                        // sum goes down only after both halves are updated, so both calls in one
                        // round share the same sum.
                        pair[0] = charValueNext;
                        sum -= 40503;
                        round++;
                        continue;
                    }
                    // After 16 rounds the block is written back at the same position it was read
                    // from.
                    int position = counter.index;
                    decoded[position] = pair[0];
                    decoded[position + 1] = pair[1];
                    try {
                        Object[] args = new Object[2];
                        args[1] = counter;
                        args[0] = counter;
                        // This call gets counter in both arguments. Nothing else in the loop
                        // changes counter.index, so the outer loop depends on this call to reach
                        // the next block.
                        Object method = MethodCache.cachedMethod(606158476);
                        if (method == null) {
                            int lookupBase = ImageFormat.getBitsPerPixel(0) + 4374;
                            int lookupLength = View.MeasureSpec.makeMeasureSpec(0, 0) + 45;
                            char lookupKey = (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 29075);
                            byte b = (byte) -keyBytes[1];
                            byte b1 = (byte) (b - 1);
                            method = MethodCache.findMethod(lookupBase, lookupLength, lookupKey, -824153418, false, decodeName(b, b1, (byte) b1),
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, args);
                        continue blocks;
                    } catch (Throwable e) {
                        error = e;
                    }
                    break;
                }
                // Reflection wraps a thrown exception in InvocationTargetException, so its cause
                // is thrown when present and the exception itself otherwise.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // Only the first length chars are kept, dropping any extra chars of the last block;
            // length must not exceed the decoded size.
            out[0] = new String(decoded, 0, length);
        } catch (Throwable undeclared) {
            // rethrow lets any checked Throwable leave this method without a throws clause.
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds a fresh instance via create and runs its first step with Unit, returning what
     * invokeSuspend returns, here the Flow.
     */
    private Object collect(Map<String, ? extends LosslessMedia> map, Continuation<? super Flow> continuation) {
        seqB = (seqA + 61) % 128;
        Object result = ((LosslessFrameCollector) (Object) create(map, continuation)).invokeSuspend(Unit.INSTANCE);
        seqA = (seqB + 87) % 128;
        return result;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // A new instance per call keeps data private to that call, while owner and frameKey are
        // carried over from this one.
        LosslessFrameCollector collector = new LosslessFrameCollector(owner, frameKey,
                (Continuation) continuation);
        collector.data = obj;
        int next = seqA + 9;
        seqB = next % 128;
        if (next % 2 == 0) {
            int unused = 31 / 0;
        }
        return (Continuation) collector;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int next = seqA + 95;
        seqB = next % 128;
        int parity = next % 2;
        // p1 must be a Map and p2 a Continuation; any other type fails here with
        // ClassCastException.
        Map map = (Map) p1;
        Continuation continuation = (Continuation) p2;
        if (parity == 0) {
            collect(map, continuation);
            throw null;
        }
        return collect(map, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        seqB = (seqA + 121) % 128;
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Label 0 is the working step: the Flow is built and returned at once, with no suspension
        // point.
        if (label == 0) {
            ResultKt.throwOnFailure(obj);
            Object[] objArr = new Object[3];
            Map map = (Map) this.data;
            objArr[0] = owner;
            objArr[1] = map;
            // The order owner, map, bitmap is the argument layout handed to createFlow.
            objArr[2] = frameKey.getBitmap();
            int first = DispatchKeys.next();
            int second = DispatchKeys.next();
            // Java evaluates arguments left to right, so first and second take the first two
            // DispatchKeys.next() values, the first argument gets the third and the sixth argument
            // the fourth.
            Flow flow = (Flow) LosslessFrameData.createFlow(DispatchKeys.next(),
                    objArr, first, 340198038, second,
                    DispatchKeys.next(), -340198032);
            seqA = (seqB + 87) % 128;
            return flow;
        }
        // Any other label leads to an IllegalStateException whose message is decoded here and
        // interned before use.
        int keyLength = TextUtils.lastIndexOf("", '0') + 48;
        Object[] result = new Object[1];
        decryptInto("",
                keyLength, result);
        String message = ((String) result[0]).intern();
        throw new IllegalStateException(message);
    }

    // Builds a lookup name from keyBytes.
    private static String decodeName(int seed, short keyIndex, short lengthArg) {
        // keyPos starts at keyIndex * 2 + 4 and the output holds lengthArg * 3 + 1 bytes;
        // lengthArg 2 gives 7 bytes, indexes 0 to 6.
        int keyPos = keyIndex * 2 + 4;
        byte[] key = keyBytes;
        int value = seed + 119;
        int last = lengthArg * 3;
        byte[] decoded = new byte[last + 1];
        int pos;
        if (key == null) {
            value += keyPos;
            keyPos++;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            // Each byte is the running sum of seed + 119 and the key bytes read so far, truncated
            // to a byte.
            decoded[pos] = (byte) value;
            if (pos == last) {
                // The String(byte[], int) constructor uses 0 as the high byte of every char, so
                // each char equals its byte taken as unsigned, 0 to 255.
                return new String(decoded, 0);
            }
            pos++;
            value += key[keyPos];
            keyPos++;
        }
    }

    /**
     * Replaces keyBytes and keyOffset for every caller of decodeName.
     */
    public static void initKeys() {
        keyBytes = new byte[]{};
        keyOffset = 127;
    }

    /**
     * The unchecked cast to T makes the compiler treat the throw as unchecked. Declaring
     * RuntimeException as the return type lets callers write throw rethrow(e) so the compiler sees
     * that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
