/*
 * Runs as a one-argument Kotlin suspend lambda. invoke receives the caller's continuation,
 * runCoroutine starts a fresh copy made by create, and invokeSuspend drives a small state machine
 * keyed by label. On a fresh start with RequestMode.PRIMARY it calls OzNetworkApi.awaitSession
 * with api and itself, returning Unit at once or the suspension sentinel. Other modes, and a run
 * entered with label 1, end with Unit. A label outside 0 and 1 builds a message through
 * reflectively resolved helpers and throws IllegalStateException. The static counters, name bytes
 * and alphabet are shared by all instances, and the counters are stepped modulo 128 in each entry
 * point.
 */
package com.zenmebex.liveness.sdk.network;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.zenmebex.internal.IndexMath;
import com.zenmebex.internal.MethodCache;
import com.zenmebex.internal.PairDecodeState;
import com.zenmebex.internal.RequestMode;

import java.lang.reflect.Method;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

// Suspending task that waits for the network API's session when the request mode is PRIMARY.
public final class AnalysisRunner extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function1<Object, Object> {
    /**
     * Byte deltas that decodeName adds one by one after its start value. initNameBytes sets them
     * from the static initializer.
     */
    public static byte[] nameBytes = null;
    /**
     * initNameBytes sets this to 101. Its low two bits (nameSeed & 3) give the selector for one
     * reflective name lookup in the pair decoder.
     */
    public static int nameSeed;
    /**
     * decodeCounter and decodeSeed are static step counters advanced modulo 128 inside the message
     * builder. Being static, every instance reads and overwrites the same values.
     */
    public static int decodeCounter;
    public static int decodeSeed;
    /**
     * branchCounter and branchSeed are shared in the same way and stepped modulo 128 in each
     * coroutine entry point. The parity of a step picks between branches in invoke and
     * invokeSuspend; for example, (1 + 53) % 128 gives 54.
     */
    public static int branchCounter;
    public static int branchSeed;
    /**
     * Character table for the pair decoder. Each entry goes through a reflective helper before
     * use, and the shown code writes only into a local copy, never into this array.
     */
    public static final char[] alphabet;
    /**
     * Converted by the same helper to give width, the row length used to turn a row and column
     * into a table index.
     */
    public static final char alphabetKey;
    /**
     * Coroutine step. Right before awaiting the session, invokeSuspend stores 0 or 1 here, chosen
     * by counter parity. On entry only 0 and 1 are handled, and any other value reaches the error
     * path.
     */
    public int label;
    public final RequestMode mode;
    public final OzNetworkApi api;

    static {
        nameSeed = 0;
        initNameBytes();
        decodeCounter = 0;
        decodeSeed = 1;
        branchCounter = 0;
        branchSeed = 1;
        alphabet = new char[]{};
        alphabetKey = '\u1344';
    }

    /**
     * Arity 1 matches Function1: the lambda takes one argument, the continuation passed to invoke.
     * mode and api are copied into every instance that create makes.
     */
    public AnalysisRunner(RequestMode mode, OzNetworkApi api, Continuation continuation) {
        super(1, (Continuation<Object>) (Continuation) continuation);
        this.mode = mode;
        this.api = api;
    }

    @Override
    public final Continuation<Unit> create(Continuation<?> continuation) {
        AnalysisRunner runner = new AnalysisRunner(mode, api, continuation);
        branchCounter = (branchSeed + 53) % 128;
        return (Continuation) runner;
    }

    /**
     * Starts the fresh copy with Unit as the initial result. It returns Unit when the run finishes
     * at once, or COROUTINE_SUSPENDED when awaitSession suspends.
     */
    public final Object runCoroutine(Continuation<? super Unit> continuation) {
        branchCounter = (branchSeed + 101) % 128;
        Object result = ((AnalysisRunner) (Object) create(continuation)).invokeSuspend(Unit.INSTANCE);
        branchCounter = (branchSeed + 27) % 128;
        return result;
    }

    @Override
    public Object invoke(Object o) {
        branchSeed = (branchCounter + 55) % 128;
        Object result = runCoroutine((Continuation) o);
        int next = branchSeed + 41;
        branchCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return result;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        try {
            branchCounter = (branchSeed + 93) % 128;
            // Sentinel compared by identity with awaitSession's result to tell a suspension from
            // an immediate finish.
            kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
            int state = label;
            if (state != 0) {
                if (state != 1) {
                    // Unexpected state: the error message is decoded with a pair cipher over the alphabet table.
                    byte key = (byte) ((android.os.Process.myTid() >> 22) + 89);
                    // length is 47 minus touchSlop >> 8. With a slop term of 0, the message has 47
                    // chars.
                    int slop = ViewConfiguration.getTouchSlop() >> 8;
                    int length = 47 - slop;
                    char[] source = ""
                            .toCharArray();
                    decodeSeed = (decodeCounter + 109) % 128;
                    // Holds the current pair's index, both chars, and the row and column fields
                    // read after each helper call. The same object is passed by reference to every
                    // helper.
                    PairDecodeState pair = new PairDecodeState();
                    char[] table = AnalysisRunner.alphabet;
                    Class<Integer> intType = int.class;
                    Throwable failure;
                    // Any reflective failure breaks out of this block with failure set. Normal
                    // completion never leaves it, because the block ends by throwing the built
                    // message.
                    failed: {
                        if (table != null) {
                            decodeSeed = (decodeCounter + 51) % 128;
                            int tableLength = table.length;
                            char[] converted = new char[tableLength];
                            // Converts each table entry with helper 1934443532.
                            // MethodCache.resolve supplies the Method whenever lookup returns
                            // null.
                            for (int position = 0; position < tableLength; position++) {
                                char entry = table[position];
                                char convertedEntry;
                                try {
                                    Object[] args = {(int) entry};
                                    Object method = MethodCache.lookup(1934443532);
                                    if (method == null) {
                                        // The resolve arguments come from platform values.
                                        // makeMeasureSpec(0, 0) is 0, so methodLength is 40.
                                        int methodOffset = 4652 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                                        int methodLength = View.MeasureSpec.makeMeasureSpec(0, 0) + 40;
                                        char methodKey = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
                                        byte zero = (byte) 0;
                                        byte minusOne = (byte) (zero - 1);
                                        method = MethodCache.resolve(methodOffset, methodLength, methodKey, -1718874058, false,
                                                decodeName(zero, minusOne, (byte) (minusOne + 1)), new Class[]{intType});
                                    }
                                    // Method.invoke with a null receiver calls a static method,
                                    // and the boxed Character result is unboxed into the converted
                                    // entry.
                                    convertedEntry = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break failed;
                                }
                                converted[position] = convertedEntry;
                            }
                            // All later lookups index this converted copy, not the original
                            // alphabet.
                            table = converted;
                        }
                        char tableKey = AnalysisRunner.alphabetKey;
                        char width;
                        try {
                            Object[] args = {(int) tableKey};
                            Object method = MethodCache.lookup(1934443532);
                            if (method == null) {
                                int methodOffset = 4652 - (android.os.Process.myTid() >> 22);
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                // methodLength is 39 plus the signum of the elapsed CPU time: 40
                                // when positive, 39 at zero and 38 if negative.
                                int methodLength = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 39;
                                char methodKey = (char) (ViewConfiguration.getScrollDefaultDelay() >> 16);
                                byte zero = (byte) 0;
                                byte minusOne = (byte) (zero - 1);
                                method = MethodCache.resolve(methodOffset, methodLength, methodKey, -1718874058, false,
                                        decodeName(zero, minusOne, (byte) (minusOne + 1)), new Class[]{intType});
                            }
                            // width is the converted alphabetKey. Every row and column pair below
                            // maps to table index row * width + column.
                            width = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break failed;
                        }
                        char[] decoded = new char[length];
                        int pairedLength;
                        // pairedLength is always length - 1 here, so an odd length leaves one char
                        // without a partner. With length 47, index 46 is decoded alone by
                        // subtracting key, and the pair loop covers indices 0 to 45.
                        if (length % 2 != 0) {
                            pairedLength = 46 - slop;
                            decoded[pairedLength] = (char) (source[pairedLength] - key);
                        } else {
                            pairedLength = length;
                        }
                        // Walks the chars two at a time. pairedLength is even in both branches
                        // above, so index + 1 always stays inside the paired range.
                        if (pairedLength > 1) {
                            pair.index = 0;
                            while (true) {
                                int index = pair.index;
                                if (index >= pairedLength) {
                                    break;
                                }
                                char first = source[index];
                                pair.first = first;
                                int nextIndex = index + 1;
                                char second = source[nextIndex];
                                pair.second = second;
                                // Equal chars skip the table. On the odd-counter branch both are
                                // shifted down by key.
                                if (first == second) {
                                    int next = decodeCounter + 33;
                                    decodeSeed = next % 128;
                                    if (next % 2 == 0) {
                                        decoded[index] = (char) (first >> key);
                                        decoded[index] = (char) (second / key);
                                    } else {
                                        decoded[index] = (char) (first - key);
                                        decoded[nextIndex] = (char) (second - key);
                                    }
                                } else {
                                    int computedColumn;
                                    try {
                                        // The 13 arguments interleave pair and width in the same
                                        // order as parameterTypes below. Changing one order
                                        // without the other makes invoke throw an argument
                                        // mismatch.
                                        Object[] args = new Object[13];
                                        args[12] = pair;
                                        args[11] = (int) width;
                                        args[10] = pair;
                                        args[9] = pair;
                                        args[8] = (int) width;
                                        args[7] = pair;
                                        args[6] = pair;
                                        args[5] = (int) width;
                                        args[4] = pair;
                                        args[3] = pair;
                                        args[2] = (int) width;
                                        args[1] = pair;
                                        args[0] = pair;
                                        Object method = MethodCache.lookup(-1112602864);
                                        if (method == null) {
                                            // getPackedPositionChild(0L) is -1 for a group
                                            // position, giving offset 1564. methodLength is 38
                                            // minus the signum of elapsedRealtimeNanos, so 37
                                            // while the clock is positive.
                                            int methodOffset = ExpandableListView.getPackedPositionChild(0L) + 1565;
                                            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                            int methodLength = 38 - (elapsedRealtimeNanos < 0L ? -1
                                                    : elapsedRealtimeNanos == 0L ? 0 : 1);
                                            char methodKey = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                                            // The selector is the low two bits of nameSeed: 101 &
                                            // 3 = 1 while nameSeed keeps its initial value. start
                                            // is its negation and halfLength is one more than
                                            // start.
                                            byte selector = (byte) (nameSeed & 3);
                                            byte negated = (byte) -selector;
                                            String name = decodeName(selector, negated, (byte) (negated + 1));
                                            Class[] parameterTypes = new Class[13];
                                            parameterTypes[0] = Object.class;
                                            parameterTypes[1] = Object.class;
                                            Class<Integer> intParam = int.class;
                                            parameterTypes[2] = intParam;
                                            parameterTypes[3] = Object.class;
                                            parameterTypes[4] = Object.class;
                                            parameterTypes[5] = intParam;
                                            parameterTypes[6] = Object.class;
                                            parameterTypes[7] = Object.class;
                                            parameterTypes[8] = intParam;
                                            parameterTypes[9] = Object.class;
                                            parameterTypes[10] = Object.class;
                                            parameterTypes[11] = intParam;
                                            parameterTypes[12] = Object.class;
                                            method = MethodCache.resolve(methodOffset, methodLength, methodKey, 1466848042, false, name, parameterTypes);
                                        }
                                        // The returned column is compared with pair.secondColumn
                                        // to choose among the three placements below.
                                        computedColumn = (Integer) ((Method) method).invoke(null, args);
                                    } catch (Throwable thrown) {
                                        failure = thrown;
                                        break failed;
                                    }
                                    int secondColumn = pair.secondColumn;
                                    // When the returned column equals secondColumn, a second
                                    // helper supplies the first char's table index, and the second
                                    // char keeps its own row and column. With width 5, secondRow 2
                                    // and secondColumn 3, it reads table[13].
                                    if (computedColumn == secondColumn) {
                                        int firstIndex;
                                        try {
                                            Object[] args = new Object[11];
                                            args[10] = pair;
                                            args[9] = (int) width;
                                            args[8] = pair;
                                            args[7] = (int) width;
                                            args[6] = (int) width;
                                            args[5] = pair;
                                            args[4] = pair;
                                            args[3] = (int) width;
                                            args[2] = (int) width;
                                            args[1] = pair;
                                            args[0] = pair;
                                            Object method = MethodCache.lookup(-733282636);
                                            if (method == null) {
                                                int methodOffset = (android.os.Process.myPid() >> 22) + 3443;
                                                // Color.rgb(0, 0, 0) is 0xFF000000, that is
                                                // -16777216, so methodLength comes to 45.
                                                int methodLength = Color.rgb(0, 0, 0) + 16777261;
                                                char methodKey = (char) (11313 - TextUtils.indexOf("", '0', 0, 0));
                                                byte selector = (byte) 2;
                                                byte shifted = (byte) (selector - 3);
                                                String name = decodeName(selector, shifted, (byte) (shifted + 1));
                                                Class[] parameterTypes = new Class[11];
                                                parameterTypes[0] = Object.class;
                                                parameterTypes[1] = Object.class;
                                                Class<Integer> intParam = int.class;
                                                parameterTypes[2] = intParam;
                                                parameterTypes[3] = intParam;
                                                parameterTypes[4] = Object.class;
                                                parameterTypes[5] = Object.class;
                                                parameterTypes[6] = intParam;
                                                parameterTypes[7] = intParam;
                                                parameterTypes[8] = Object.class;
                                                parameterTypes[9] = intParam;
                                                parameterTypes[10] = Object.class;
                                                method = MethodCache.resolve(methodOffset, methodLength, methodKey, 1049340558, false, name, parameterTypes);
                                            }
                                            firstIndex = (Integer) ((Method) method).invoke(null, args);
                                        } catch (Throwable thrown) {
                                            failure = thrown;
                                            break failed;
                                        }
                                        int secondIndex = pair.secondRow * width + pair.secondColumn;
                                        int at = pair.index;
                                        decoded[at] = table[firstIndex];
                                        decoded[at + 1] = table[secondIndex];
                                    } else {
                                        int firstRow = pair.firstRow;
                                        int secondRow = pair.secondRow;
                                        // Same row: both columns are replaced by IndexMath.advance
                                        // results and written back to pair before indexing. With
                                        // width 5 and row 1, a new column of 2 reads table[7].
                                        if (firstRow == secondRow) {
                                            decodeCounter = (decodeSeed + 53) % 128;
                                            int firstColumn = pair.firstColumn = IndexMath.advance(pair.firstColumn,
                                                    width, 1, width);
                                            int nextSecondColumn = pair.secondColumn = IndexMath.advance(secondColumn,
                                                    width, 1, width);
                                            int at = pair.index;
                                            decoded[at] = table[firstRow * width + firstColumn];
                                            decoded[at + 1] = table[secondRow * width + nextSecondColumn];
                                        } else {
                                            int secondIndex = secondRow * width + pair.firstColumn;
                                            int at = pair.index;
                                            decoded[at] = table[firstRow * width + secondColumn];
                                            decoded[at + 1] = table[secondIndex];
                                            decodeCounter = (decodeSeed + 33) % 128;
                                        }
                                    }
                                }
                                // Moves to the next pair. This is the only place the loop index
                                // changes.
                                pair.index += 2;
                            }
                        }
                        // After the pair pass, every char, the odd tail included, is XORed with
                        // 0x359a, so this step must stay last.
                        for (int position = 0; position < length; position++) {
                            decoded[position] ^= 0x359a;
                        }
                        // Wrapping the String in a one-element array and taking element 0 yields
                        // the same String. intern then returns the pooled copy.
                        String message = ((String) (new Object[]{new String(decoded)})[0]).intern();
                        throw new IllegalStateException(message);
                    }
                    // Method.invoke wraps a helper's exception in InvocationTargetException. The
                    // cause is thrown when present so the helper's own exception surfaces;
                    // otherwise the failure itself is thrown.
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                // Resumed run: a failed result is rethrown, and otherwise the run finishes with
                // Unit.
                kotlin.ResultKt.throwOnFailure(o);
            } else {
                // Fresh start: a failed initial result is rethrown before any work begins.
                kotlin.ResultKt.throwOnFailure(o);
                // Only PRIMARY waits for the session. Every other mode returns Unit at once
                // without using api.
                if (mode == RequestMode.PRIMARY) {
                    int next = branchSeed + 73;
                    branchCounter = next % 128;
                    int parity = next % 2;
                    OzNetworkApi target = api;
                    if (parity != 0) {
                        // label is written before awaitSession so that a later resumption of this
                        // runner enters the branch matching the stored value. If awaitSession
                        // finishes without suspending, the run ends with Unit right away.
                        label = 0;
                        if (OzNetworkApi.awaitSession(target, this) != suspended) {
                            return Unit.INSTANCE;
                        }
                    } else {
                        label = 1;
                        if (OzNetworkApi.awaitSession(target, this) != suspended) {
                            return Unit.INSTANCE;
                        }
                    }
                    int after = branchSeed + 119;
                    branchCounter = after % 128;
                    if (after % 2 != 0) {
                        throw null;
                    }
                    // Returning the sentinel tells the caller the run is suspended, pending the
                    // continuation passed to awaitSession.
                    return suspended;
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable undeclared) {
            // rethrow never returns. Writing throw rethrow(...) only satisfies the compiler's flow
            // check.
            throw rethrow(undeclared);
        }
    }

    // Decodes a reflectively looked-up member name from nameBytes.
    public static String decodeName(int selector, int start, int halfLength) {
        // Builds lastIndex + 1 bytes. The first is selector * 2 + 107, and each later byte adds
        // the next nameBytes entry from index start + 5 on. With halfLength 2, the name has five
        // chars and reads nameBytes[start + 5] through nameBytes[start + 8].
        int value = selector * 2 + 107;
        int position = start + 4;
        int lastIndex = halfLength * 2;
        byte[] out = new byte[lastIndex + 1];
        byte[] table = AnalysisRunner.nameBytes;
        int index = -1;
        // When nameBytes is null, the start value is raised by lastIndex.
        if (table == null) {
            value += lastIndex;
        }
        while (true) {
            index++;
            out[index] = (byte) value;
            if (index == lastIndex) {
                // new String(bytes, 0) uses each byte as the low 8 bits of a char with a zero high
                // byte, so every char falls in 0 to 255.
                return new String(out, 0);
            }
            position++;
            value += table[position];
        }
    }

    /**
     * Called from the static initializer. It fills nameBytes and sets nameSeed to 101, which fixes
     * the selector used in the pair-column lookup.
     */
    public static void initNameBytes() {
        nameBytes = new byte[]{};
        nameSeed = 101;
    }

    /**
     * The cast is to the type variable T, which is erased at run time. Any Throwable is therefore
     * thrown as is, with no throws clause required of callers.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
