/*
 * Kotlin suspend lambda of one argument whose invokeSuspend passes params to
 * AnalysisController.send and returns the AuthToken's access token, or null when the outcome is
 * null. label is set to 1 before the call, so a resumed run takes the outcome from its argument
 * instead of calling send again. invoke hands the caller's continuation to runCoroutine, which
 * starts a fresh copy made by create. Any other label builds a message char by char through
 * reflective helpers, rotates it, and throws IllegalStateException.
 */
package com.zenmebex.liveness.sdk.network;

import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenmebex.internal.AnalysisController;
import com.zenmebex.internal.CharDecodeState;
import com.zenmebex.internal.AuthToken;
import com.zenmebex.internal.MethodCache;

import java.lang.reflect.Method;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

// Suspending task that has the controller authorize the connection and returns its access token.
public final class MediaSetFetcher extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function1<Object, Object> {
    /**
     * Byte deltas that decodeName subtracts one by one. initNameBytes fills them from the static
     * initializer.
     */
    public static byte[] nameBytes = null;
    /**
     * decodeCounter and decodeSeed are static counters stepped modulo 128 in the message builder,
     * shared by every instance.
     */
    public static int decodeCounter;
    public static int decodeSeed;
    /**
     * branchCounter and branchSeed are also shared and stepped modulo 128. The parity of a step
     * selects paths in create, invoke, runCoroutine and invokeSuspend.
     */
    public static int branchCounter;
    public static int branchSeed;
    /**
     * Passed as the second int argument of the char transform helper for every message char.
     */
    public static final int charKey;
    /**
     * 0 before the first run. It is set to 1 just before controller.send, so a resumed run reads
     * the send result from its argument.
     */
    public int label;
    /**
     * controller and params are kept so create can copy them into each fresh instance.
     */
    public final AnalysisController controller;
    public final AnalysisParams params;

    static {
        initNameBytes();
        decodeCounter = 0;
        decodeSeed = 1;
        branchCounter = 0;
        branchSeed = 1;
        charKey = 1255640692;
    }

    /**
     * Arity 1 because invoke takes a single argument, the caller's continuation.
     */
    public MediaSetFetcher(AnalysisController controller, AnalysisParams params, Continuation continuation) {
        super(1, (Continuation<Object>) (Continuation) continuation);
        this.controller = controller;
        this.params = params;
    }

    @Override
    public final Continuation<Unit> create(Continuation<?> continuation) {
        MediaSetFetcher fetcher = new MediaSetFetcher(controller, params, continuation);
        int next = branchSeed + 23;
        branchCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return (Continuation) fetcher;
    }

    @Override
    public Object invoke(Object o) {
        int next = branchSeed + 69;
        branchCounter = next % 128;
        int parity = next % 2;
        Object result = runCoroutine((Continuation) o);
        if (parity != 0) {
            int unused = 95 / 0;
        }
        return result;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        try {
            // Compared by identity with send's result to tell a suspension from an immediate
            // answer.
            kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
            int state = label;
            Object outcome;
            if (state != 0) {
                if (state != 1) {
                    // Unexpected state: the error message is decoded through reflectively resolved helpers.
                    int shift = 23 - TextUtils.indexOf("", '0', 0);
                    // offset is 181 minus ImageFormat.getBitsPerPixel(0). getBitsPerPixel returns
                    // -1 for format 0, making offset 182. length is 47 plus getFadingEdgeLength()
                    // >> 16.
                    int offset = 181 - ImageFormat.getBitsPerPixel(0);
                    int length = (ViewConfiguration.getFadingEdgeLength() >> 16) + 47;
                    decodeCounter = (decodeSeed + 77) % 128;
                    char[] source = ""
                            .toCharArray();
                    CharDecodeState decodeState = new CharDecodeState();
                    char[] decoded = new char[length];
                    decodeState.index = 0;
                    // The loop reads decodeState.index on each pass, and this method never
                    // increments it. The second helper call must advance it, or the loop does not
                    // end.
                    while (true) {
                        int index = decodeState.index;
                        if (index >= length) {
                            break;
                        }
                        decodeSeed = (decodeCounter + 105) % 128;
                        // Each char is first raised by offset and stored. The transform helper
                        // then overwrites it with a result computed from the shifted char and
                        // charKey.
                        char shifted = decoded[index] = (char) ((decodeState.current = source[index]) + offset);
                        int key = MediaSetFetcher.charKey;
                        Throwable failure;
                        failed: {
                            char transformed;
                            try {
                                Object[] args = new Object[2];
                                args[1] = key;
                                args[0] = (int) shifted;
                                Object method = MethodCache.lookup(2116983379);
                                if (method == null) {
                                    long keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    // methodOffset is 5325 plus the signum of the global action
                                    // key timeout. getAbsoluteGravity(0, 0) is 0, so methodLength
                                    // is 43.
                                    int methodOffset = (keyTimeout < 0L ? -1 : keyTimeout == 0L ? 0 : 1)
                                            + 5325;
                                    int methodLength = Gravity.getAbsoluteGravity(0, 0) + 43;
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    // AudioTrack.getMaxVolume() returns 1.0, so the signum term is
                                    // 1 and methodKey is 29029.
                                    char methodKey = (char) (29030 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    String name = decodeName(zero, zeroCopy, (byte) zeroCopy);
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = MethodCache.resolve(methodOffset, methodLength, methodKey, -1796223383, false, name, parameterTypes);
                                }
                                // A null receiver invokes a static method, and the boxed Character
                                // is unboxed into the transformed char.
                                transformed = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break failed;
                            }
                            decoded[index] = transformed;
                            try {
                                Object[] args = new Object[2];
                                // Both arguments are the same decodeState object, matching the two
                                // Object parameter types below.
                                args[1] = decodeState;
                                args[0] = decodeState;
                                Object method = MethodCache.lookup(97372616);
                                if (method == null) {
                                    int methodOffset = 1219 - View.resolveSizeAndState(0, 0, 0);
                                    int methodLength = TextUtils.indexOf("", '0') + 57;
                                    char methodKey = (char) (ViewConfiguration.getEdgeSlop() >> 16);
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    method = MethodCache.resolve(methodOffset, methodLength, methodKey, -284385806, false,
                                            decodeName(zero, zeroCopy, (byte) (zeroCopy + 1)), new Class[]{Object.class, Object.class});
                                }
                                ((Method) method).invoke(null, args);
                                // continue skips the failure handling, so that handling runs only
                                // when one of the helper calls throws.
                                continue;
                            } catch (Throwable thrown) {
                                failure = thrown;
                            }
                        }
                        // Method.invoke wraps helper exceptions in InvocationTargetException. The
                        // cause is thrown when present; otherwise the failure itself is thrown.
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw failure;
                    }
                    // Rotates the message left by shift, moving the first shift chars to the end.
                    // With length 5 and shift 2, ABCDE becomes CDEAB. shift must not exceed
                    // length, or arraycopy throws.
                    if (shift > 0) {
                        decodeState.rotation = shift;
                        char[] copy = new char[length];
                        System.arraycopy(decoded, 0, copy, 0, length);
                        int rotation = decodeState.rotation;
                        System.arraycopy(copy, 0, decoded, length - rotation, rotation);
                        int rotationAgain = decodeState.rotation;
                        System.arraycopy(copy, rotationAgain, decoded, 0, length - rotationAgain);
                    }
                    String message = ((String) (new Object[]{new String(decoded)})[0]).intern();
                    throw new IllegalStateException(message);
                }
                // Resumed after send suspended: a failed result is rethrown, and otherwise the
                // argument is taken as send's outcome.
                kotlin.ResultKt.throwOnFailure(o);
                outcome = o;
            } else {
                kotlin.ResultKt.throwOnFailure(o);
                // label is set before send so that any resumption through this continuation enters
                // the label-1 branch instead of sending again.
                label = 1;
                outcome = controller.send(params, this);
                if (outcome == suspended) {
                    branchCounter = (branchSeed + 47) % 128;
                    return suspended;
                }
            }
            // A null outcome yields a null result instead of failing. Otherwise the token's
            // getAccessToken value is returned.
            AuthToken response = (AuthToken) outcome;
            String mediaSet;
            if (response != null) {
                int next = branchSeed + 117;
                branchCounter = next % 128;
                if (next % 2 != 0) {
                    response.getAccessToken();
                    throw null;
                }
                mediaSet = response.getAccessToken();
            } else {
                mediaSet = null;
            }
            branchSeed = (branchCounter + 107) % 128;
            return mediaSet;
        } catch (Throwable undeclared) {
            // rethrow lets checked exceptions from the reflective path leave without a throws
            // clause.
            throw rethrow(undeclared);
        }
    }

    public final Object runCoroutine(Continuation<? super String> continuation) {
        int next = branchSeed + 115;
        branchCounter = next % 128;
        int parity = next % 2;
        // The copy from create starts with Unit as its initial result. The return value is either
        // the token string or COROUTINE_SUSPENDED.
        MediaSetFetcher fetcher = (MediaSetFetcher) (Object) create(continuation);
        if (parity != 0) {
            fetcher.invokeSuspend(Unit.INSTANCE);
            throw null;
        }
        return fetcher.invokeSuspend(Unit.INSTANCE);
    }

    // Decodes a reflectively looked-up member name from nameBytes.
    public static String decodeName(int selector, short halfLength, short seed) {
        // Builds lastIndex + 1 bytes starting at seed * 6 + 102 and subtracts one nameBytes entry
        // per later byte, reading upward from index 4 - selector * 4. With selector 0 and
        // halfLength 1, it produces three chars and reads nameBytes[4] and nameBytes[5].
        int lastIndex = halfLength * 2;
        int position = 4 - selector * 4;
        int value = seed * 6 + 102;
        byte[] out = new byte[lastIndex + 1];
        byte[] table = MediaSetFetcher.nameBytes;
        int index;
        // With a null table, the start value becomes lastIndex minus the start position, and
        // reading begins one entry later.
        if (table == null) {
            int start = position;
            index = 0;
            position++;
            value = lastIndex + -start;
        } else {
            index = 0;
        }
        while (true) {
            out[index] = (byte) value;
            if (index == lastIndex) {
                // Each byte becomes a char in 0 to 255 through the zero high byte.
                return new String(out, 0);
            }
            index++;
            byte delta = table[position];
            position++;
            value += -delta;
        }
    }

    /**
     * Called from the static initializer, so nameBytes is set before any name lookup.
     */
    public static void initNameBytes() {
        nameBytes = new byte[]{};
    }

    /**
     * Throws any Throwable through an erased type variable, so no throws clause is required. It
     * never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
