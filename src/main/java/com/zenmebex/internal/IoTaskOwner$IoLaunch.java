/*
 * Runs a media cleanup block on the IO dispatcher as a two-argument suspend lambda that follows
 * the Kotlin coroutine state-machine convention. invoke hands a scope and continuation to
 * runSuspend, which makes a fresh copy through create and starts it with invokeSuspend. In
 * invokeSuspend, label 0 switches to Dispatchers.IO with withContext and label 1 handles the
 * resumed result. The Context and LivenessSdk given to the constructor pass unchanged to each copy
 * and on to MediaCleanupCoroutine. A static decode routine, backed by tableString and methods
 * obtained from ReflectionCache, produces the message for an invalid label. The counters, key and
 * byte table are static and shared by every instance, while label, context and owner belong to
 * each instance.
 */
package com.zenmebex.internal;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;


import android.content.Context;
import com.zenmebex.liveness.sdk.core.LivenessSdk;
import com.zenmebex.liveness.sdk.core.MediaCleanupCoroutine;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class IoTaskOwner$IoLaunch extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Filled by initTable from the static initializer; tableString reads it by index, so it must
     * be set before any lookup.
     */
    private static byte[] decodeTable = null;
    private static int tableSeed = 0;
    private static int decodeCounter;
    private static int decodeParity;
    private static int flowCounter;
    private static int flowParity;
    /**
     * Passed as the second int argument of the per-character method in decode.
     */
    private static int charKey;
    /**
     * Coroutine state: 0 before the IO switch and 1 after it resumes; invokeSuspend rejects any
     * other value.
     */
    private int label;
    private Context context;
    private LivenessSdk owner;

    static {
        // Runs first so that decodeTable is non-null before any decode or tableString call can
        // happen.
        initTable();
        decodeCounter = 0;
        decodeParity = 1;
        flowCounter = 0;
        flowParity = 1;
        charKey = 1255640699;
    }

    public IoTaskOwner$IoLaunch(Context context, LivenessSdk owner,
            Continuation<? super IoTaskOwner$IoLaunch> continuation) {
        // Arity 2 matches Function2; the continuation is what invokeSuspend completes or hands to
        // withContext.
        super(2, (Continuation<Object>) (Continuation) continuation);
        this.context = context;
        this.owner = owner;
    }

    // Decodes an obfuscated string and stores the result in out[0]
    private static void decode(int rotation, boolean reverse, int offset, int length, String encoded, Object[] out) {
        // Each input char plus offset is passed with charKey through a reflectively obtained
        // method, then the buffer is rotated left by rotation and optionally reversed; the string
        // goes into out[0] rather than being returned.
        try {
            Object source;
            // A null encoded leaves input null, so any length above zero fails at input[index]
            // with a NullPointerException.
            if (encoded != null) {
                decodeParity = (decodeCounter + 101) % 128;
                source = encoded.toCharArray();
            } else {
                source = encoded;
            }
            char[] input = (char[]) source;
            CipherState state = new CipherState();
            // length, not the input's size, fixes the output size; a length larger than encoded
            // makes input[index] throw.
            char[] chars = new char[length];
            state.index = 0;
            decodeCounter = (decodeParity + 89) % 128;
            Throwable failure;
            outer: while (true) {
                // state.index is never incremented in this method, so progress depends on the
                // method invoked with state after each character; the reversal loop below works
                // the same way.
                int index = state.index;
                if (index >= length) {
                    // Rotates left by shift: copy[shift..] moves to the front and copy[0..shift)
                    // to the end, so "abcde" with rotation 2 becomes "cdeab"; a rotation above
                    // length makes arraycopy throw IndexOutOfBoundsException.
                    if (rotation > 0) {
                        state.shift = rotation;
                        char[] copy = new char[length];
                        System.arraycopy(chars, 0, copy, 0, length);
                        int shift = state.shift;
                        System.arraycopy(copy, 0, chars, length - shift, shift);
                        int shiftAgain = state.shift;
                        System.arraycopy(copy, shiftAgain, chars, 0, length - shiftAgain);
                    }
                    if (reverse) {
                        char[] reversed = new char[length];
                        state.index = 0;
                        while (true) {
                            int position = state.index;
                            if (position >= length) {
                                chars = reversed;
                                break;
                            }
                            // Fills back to front, so position 0 takes the last char.
                            reversed[position] = chars[length - position - 1];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                // When get returns null, the method comes from resolve with fixed
                                // arguments and an (Object, Object) signature.
                                Object method = ReflectionCache.get(97372616);
                                if (method == null) {
                                    // '0' has no mirror, so 1267 - 48 gives 1219; the zero packed
                                    // position keeps nameLength at 56 and nameKey at char 0,
                                    // matching the arguments of the lookup at the end of the main
                                    // loop.
                                    int classIndex = 1267 - AndroidCharacter.getMirror('0');
                                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                    int nameLength = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)
                                            + 56;
                                    char nameKey = (char) (ExpandableListView.getPackedPositionChild(0L) + 1);
                                    byte seed = (byte) 1;
                                    byte lengthSeed = (byte) (seed - 1);
                                    method = ReflectionCache.resolve(classIndex, nameLength, nameKey, -284385806, false,
                                            tableString(seed, lengthSeed, (byte) (lengthSeed - 1)),
                                            new Class[]{Object.class, Object.class});
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                // Leaving the outer loop sends the failure to the unwrapping code
                                // after it.
                                failure = thrown;
                                break outer;
                            }
                        }
                    }
                    // Reached only after every index is processed.
                    out[0] = new String(chars);
                    return;
                }
                decodeParity = (decodeCounter + 81) % 128;
                // The input char plus offset is written first and then overwritten by the
                // reflective result below; state.current keeps the raw input char.
                char shifted = chars[index] = (char) (offset + (state.current = input[index]));
                int key = charKey;
                char charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = (int) shifted;
                    Object method = ReflectionCache.get(2116983379);
                    if (method == null) {
                        // indexOf on empty text returns -1, giving 5326; shifting these small
                        // platform constants right by 16 leaves 0.
                        int classIndex = TextUtils.indexOf("", '0', 0) + 5327;
                        int nameLength = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 43;
                        char nameKey = (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 29029);
                        byte seed = (byte) 0;
                        byte lengthSeed = (byte) seed;
                        String name = tableString(seed, lengthSeed, (byte) (lengthSeed - 1));
                        Class[] parameterTypes = new Class[2];
                        // Both parameters are int, matching the shifted char and charKey placed in
                        // args.
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = ReflectionCache.resolve(classIndex, nameLength, nameKey, -1796223383, false, name,
                                parameterTypes);
                    }
                    // The returned Character is unboxed into the output slot for this index.
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    failure = thrown;
                    break;
                }
                chars[index] = charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = ReflectionCache.get(97372616);
                    if (method == null) {
                        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        int classIndex = (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1)
                                + 1219;
                        int nameLength = (ViewConfiguration.getEdgeSlop() >> 16) + 56;
                        float maxVolume = AudioTrack.getMaxVolume();
                        char nameKey = (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1);
                        byte seed = (byte) 1;
                        byte lengthSeed = (byte) (seed - 1);
                        method = ReflectionCache.resolve(classIndex, nameLength, nameKey, -284385806, false,
                                tableString(seed, lengthSeed, (byte) (lengthSeed - 1)),
                                new Class[]{Object.class, Object.class});
                    }
                    ((Method) method).invoke(null, args);
                    // On success, control goes back to the loop head, which rereads state.index.
                    continue;
                } catch (Throwable thrown) {
                    failure = thrown;
                }
                // Reached only when the state call threw.
                break;
            }
            // Method.invoke wraps a thrown exception in InvocationTargetException, so the cause is
            // rethrown when present and callers see the original exception.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow throws its argument itself, so this throw never runs; it only ends the
            // method for flow analysis.
            throw rethrow(undeclared);
        }
    }

    private Object runSuspend(CoroutineScope scope, Continuation<? super Unit> continuation) {
        flowCounter = (flowParity + 3) % 128;
        // create builds a new instance whose label is 0, so each invoke runs the state machine
        // from its start instead of reusing this object.
        Object result = ((IoTaskOwner$IoLaunch) (Object) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
        int next = flowCounter + 11;
        flowParity = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return result;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        // The scope value is not used; only context, owner and the new continuation carry over.
        IoTaskOwner$IoLaunch launch = new IoTaskOwner$IoLaunch(context, owner,
                (Continuation) continuation);
        int next = flowParity + 25;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return (Continuation) launch;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        flowCounter = (flowParity + 93) % 128;
        Object result = runSuspend((CoroutineScope) scope, (Continuation) continuation);
        int next = flowCounter + 101;
        flowParity = next % 128;
        if (next % 2 == 0) {
            int trap = 56 / 0;
        }
        return result;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        int label = this.label;
        if (label != 0) {
            if (label != 1) {
                // Any label other than 0 or 1 is invalid and ends in an exception; its message
                // comes from decode with rotation 7, since the shift leaves 0, no reversal and
                // length 47.
                int rotation = 7 - (ViewConfiguration.getLongPressTimeout() >> 16);
                int offset = 177 - TextUtils.indexOf("", "", 0, 0);
                int length = View.MeasureSpec.getMode(0) + 47;
                Object[] out = new Object[1];
                decode(rotation, false, offset, length,
                        "",
                        out);
                String message = ((String) out[0]).intern();
                throw new IllegalStateException(message);
            }
            // Resumed after withContext: throwOnFailure rethrows if the IO block failed, otherwise
            // the lambda completes with Unit.
            ResultKt.throwOnFailure(result);
        } else {
            // A failed result passed at the start is rethrown before any work is done.
            ResultKt.throwOnFailure(result);
            kotlinx.coroutines.CoroutineDispatcher dispatcher = kotlinx.coroutines.Dispatchers.getDefault();
            kotlinx.coroutines.CoroutineDispatcher ioContext = kotlinx.coroutines.Dispatchers.getIO();
            Context context = this.context;
            LivenessSdk owner = this.owner;
            MediaCleanupCoroutine block = new MediaCleanupCoroutine(context, owner, null);
            // label is set before withContext so that a later resume takes the label 1 branch;
            // setting it afterwards would run the IO block again.
            this.label = 1;
            // COROUTINE_SUSPENDED means completion arrives later through this continuation; any
            // other return means the block finished at once and falls through to Unit.
            if (kotlinx.coroutines.BuildersKt.withContext(ioContext, block, this) == suspended) {
                int next = flowParity + 71;
                flowCounter = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                return suspended;
            }
        }
        return Unit.INSTANCE;
    }

    // Builds a lookup name from the byte table
    private static String tableString(int seed, int lengthSeed, byte start) {
        // Each output byte is the running value, after which the next table byte is subtracted;
        // the loop ends once the index last has been written.
        byte[] table = decodeTable;
        int value = seed * 6 + 102;
        int lengthFactor = lengthSeed * 4;
        int position = start + 4;
        // With lengthSeed 0 the array holds one byte and last is 0, so the loop returns after its
        // first write and never reads the table; a positive lengthSeed gives a negative size and
        // NegativeArraySizeException.
        byte[] result = new byte[1 - lengthFactor];
        int last = 0 - lengthFactor;
        int count;
        // Only a null table shifts the starting value by -position; otherwise it stays at seed * 6
        // + 102.
        if (table == null) {
            value += -position;
            count = 0;
        } else {
            count = 0;
        }
        while (true) {
            position++;
            result[count] = (byte) value;
            int next = count + 1;
            if (count == last) {
                // The hibyte constructor builds each char as (0 << 8) | (b & 0xff), so every byte
                // maps to a char from 0 to 255.
                return new String(result, 0);
            }
            value += -table[position];
            count = next;
        }
    }

    public static void initTable() {
        // Replaces the table on each call; tableString first reads index start + 5, so longer
        // names need that many entries.
        decodeTable = new byte[]{};
        tableSeed = 178;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, leave a method that has no
     * throws clause; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
