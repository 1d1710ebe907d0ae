/*
 * Receives a map of names to LosslessMedia, stores it on the owning MediaFlows through
 * setMediaMap, then emits the same map into that owner's MutableSharedFlow. invoke goes through
 * emitAll, which calls create to make a fresh instance holding the map in input and runs its
 * invokeSuspend once with Unit. Stage 0 does the store and the emit, and stage 1 finishes after a
 * suspended emit resumes. decodeText and decodeName build the message of the IllegalStateException
 * thrown for any other stage, calling helper methods that MethodCache resolves by reflection.
 */
package com.zenmebex.internal;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.MutableSharedFlow;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

final class MapEmitter extends SuspendLambda implements Function2<Object, Object, Object> {
    private static byte[] decodeBytes;
    private static int decodeKey;
    private static int toggleA;
    private static int toggleB;
    private static int phaseA;
    private static int phaseB;
    private static char[] chars;
    private static long seed;
    /**
     * 0 until the store and emit are started, then 1; any other value leads to the exception
     * branch.
     */
    private int stage;
    private Object input;
    /**
     * The MediaFlows whose map and shared flow are updated; create hands it to each new instance.
     */
    private MediaFlows owner;

    static {
        // Runs before the other assignments, so decodeBytes is set before decodeName reads it.
        initStatics();
        toggleA = 0;
        toggleB = 1;
        phaseA = 0;
        phaseB = 1;
        chars = new char[]{};
        seed = -7209439821110864153L;
    }

    public MapEmitter(MediaFlows flows, Continuation<? super MapEmitter> continuation) {
        super(2, (Continuation<Object>) (Continuation) continuation);
        this.owner = flows;
    }

    private Object emitAll(Map<String, ? extends LosslessMedia> frames, Continuation<? super Unit> continuation) {
        phaseB = (phaseA + 125) % 128;
        // create returns a Continuation, so the result is cast back to MapEmitter to run
        // invokeSuspend once, with Unit, on the fresh instance that holds frames.
        Object result = ((MapEmitter) (Object) create(frames, continuation)).invokeSuspend(Unit.INSTANCE);
        phaseB = (phaseA + 117) % 128;
        return result;
    }

    // Decodes an obfuscated string from the char table into out[0].
    private static void decodeText(int len, char key, int start, Object[] out) {
        // Fills out[0] in two passes. The first reads len chars from chars, starting at start. It
        // turns each one into a Long through one reflected method. A second reflected method
        // combines that Long with the position, seed and key, and the result is stored per
        // position in codes. The second pass narrows each code to a char. In both passes
        // eCon.index advances only through the reflected step method, so the loops depend on that
        // call to end.
        try {
            IndexHolder eCon = new IndexHolder();
            long[] codes = new long[len];
            eCon.index = 0;
            while (eCon.index < len) {
                int index = eCon.index;
                toggleA = (toggleB + 109) % 128;
                char encoded = chars[start + index];
                Class<Integer> intType = int.class;
                try {
                    Object[] args = new Object[]{(int) encoded};
                    // The decoding methods are resolved lazily and cached.
                    Object method = MethodCache.get(-572730255);
                    // On a cache miss, the lookup arguments and the name are computed and
                    // MethodCache.load resolves the method; later iterations get it from
                    // MethodCache.get.
                    if (method == null) {
                        long nanos = SystemClock.elapsedRealtimeNanos();
                        int lookupStart = 3189 - (nanos < 0L ? -1 : nanos == 0L ? 0 : 1);
                        int lookupLength = TextUtils.lastIndexOf("", '0') + 45;
                        char lookupKey = (char) (View.getDefaultSize(0, 0) + 9568);
                        byte one = (byte) 1;
                        byte zero = (byte) (one - 1);
                        method = MethodCache.load(lookupStart, lookupLength, lookupKey, 924680267, false,
                                decodeName(one, zero, (byte) zero), new Class[]{intType});
                    }
                    Long mixed = (Long) ((Method) method).invoke(null, args);

                    long position = index;
                    long currentSeed = seed;
                    Object[] decodeArgs = new Object[4];
                    decodeArgs[3] = (int) key;
                    decodeArgs[2] = currentSeed;
                    decodeArgs[1] = position;
                    decodeArgs[0] = mixed;
                    Object decodeMethod = MethodCache.get(1318105616);
                    if (decodeMethod == null) {
                        int lookupStart = 4117 - TextUtils.indexOf("", '0', 0, 0);
                        long uptime = SystemClock.uptimeMillis();
                        int lookupLength = 47 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1);
                        char lookupKey = (char) (19123 - Color.red(0));
                        byte three = (byte) 3;
                        byte zero = (byte) (three - 3);
                        String name = decodeName(three, zero, (byte) zero);
                        Class[] types = new Class[4];
                        Class<Long> longType = long.class;
                        types[0] = longType;
                        types[1] = longType;
                        types[2] = longType;
                        types[3] = intType;
                        decodeMethod = MethodCache.load(lookupStart, lookupLength, lookupKey, -1538136534, false, name, types);
                    }
                    // The Long from the reflected call is unboxed into the long slot for this
                    // position.
                    codes[index] = (Long) ((Method) decodeMethod).invoke(null, decodeArgs);

                    Object[] stepArgs = new Object[2];
                    stepArgs[1] = eCon;
                    stepArgs[0] = eCon;
                    Object stepMethod = MethodCache.get(1429364011);
                    if (stepMethod == null) {
                        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        int lookupStart = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 4041;
                        long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                        int lookupLength = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 77;
                        float maxVolume = AudioTrack.getMaxVolume();
                        char lookupKey = (char) (52132 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                        byte zero = (byte) 0;
                        byte nameValue = (byte) zero;
                        stepMethod = MethodCache.load(lookupStart, lookupLength, lookupKey, -1074591471, false,
                                decodeName(zero, nameValue, (byte) nameValue),
                                new Class[]{Object.class, Object.class});
                    }
                    ((Method) stepMethod).invoke(null, stepArgs);
                } catch (Throwable e) {
                    // Method.invoke wraps a target's exception in InvocationTargetException, so
                    // the cause is rethrown to bring back the original; a throwable with no cause
                    // is rethrown as it is.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                toggleA = (toggleB + 125) % 128;
            }
            // The second pass resets the shared cursor to 0 and walks the same len positions.
            char[] decoded = new char[len];
            eCon.index = 0;
            while (eCon.index < len) {
                int index = eCon.index;
                toggleB = (toggleA + 29) % 128;
                // Only the low 16 bits are kept, so a code of 65601 becomes char 65.
                decoded[index] = (char) (int) codes[index];
                try {
                    Object[] stepArgs = new Object[2];
                    stepArgs[1] = eCon;
                    stepArgs[0] = eCon;
                    Object stepMethod = MethodCache.get(1429364011);
                    if (stepMethod == null) {
                        int lookupStart = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 4041;
                        int lookupLength = TextUtils.getOffsetBefore("", 0) + 77;
                        char lookupKey = (char) (52131 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
                        byte zero = (byte) 0;
                        byte nameValue = (byte) zero;
                        stepMethod = MethodCache.load(lookupStart, lookupLength, lookupKey, -1074591471, false,
                                decodeName(zero, nameValue, (byte) nameValue),
                                new Class[]{Object.class, Object.class});
                    }
                    ((Method) stepMethod).invoke(null, stepArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            out[0] = new String(decoded);
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    @Override
    public final Continuation<Unit> create(Object frames, Continuation<?> continuation) {
        // Each call builds a new instance that shares owner, starts at stage 0 and keeps frames in
        // input.
        MapEmitter emitter = new MapEmitter(owner, (Continuation) continuation);
        emitter.input = frames;
        phaseA = (phaseB + 35) % 128;
        return (Continuation) emitter;
    }

    @Override
    public final Object invoke(Object frames, Object continuation) {
        int counter = phaseB + 9;
        phaseA = counter % 128;
        // On the first call phaseB is 1, so counter is 10 and parity is 0. Later calls depend on
        // the updates made in emitAll, create and invokeSuspend.
        int parity = counter % 2;
        Object result = emitAll((Map) frames, (Continuation) continuation);
        if (parity != 0) {
            // Obfuscation guard; throws ArithmeticException when taken.
            int guard = 49 / 0;
        }
        return result;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        kotlin.coroutines.intrinsics.CoroutineSingletons wasSuspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        Map<String, LosslessMedia> map;

        switch (this.stage) {
            case 0:
                ResultKt.throwOnFailure(outcome);
                map = (Map) this.input;
                // The map is stored on the owner before the emit, so it is in place even if the
                // emit suspends or throws.
                MediaFlows.setMediaMap(this.owner, map);
                MutableSharedFlow stateSetter = MediaFlows.getMediaMapFlow(this.owner);
                // stage is set first, so a resumed call enters case 1 and does not emit again.
                this.stage = 1;
                if (stateSetter.emit(map, this) == wasSuspended) {
                    phaseB = (phaseA + 59) % 128;
                    // COROUTINE_SUSPENDED goes back to the caller; the resumed call arrives in
                    // case 1 and returns Unit.
                    return wasSuspended;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(outcome);
                phaseA = (phaseB + 15) % 128;
                break;
            default:
                long elapsed = SystemClock.elapsedRealtime();
                // len is 47 while elapsedRealtime is positive and 48 only when it is zero. key and
                // start come from platform calls given zero arguments.
                int len = 48 - (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1);
                char key = (char) (27063 - View.combineMeasuredStates(0, 0));
                int start = View.MeasureSpec.getMode(0);
                Object[] out = new Object[1];
                decodeText(len, key, start, out);
                // intern gives the canonical instance, which is used as the exception message.
                String templateKey = ((String) out[0]).intern();
                throw new IllegalStateException(templateKey);
        }
        return Unit.INSTANCE;
    }

    // Builds a short name from the decode byte table.
    private static String decodeName(int valueKey, short lengthKey, short indexKey) {
        int tableIndex = 3 - indexKey * 4;
        int length = lengthKey * 4 + 1;
        int value = valueKey + 98;
        byte[] table = decodeBytes;
        byte[] decoded = new byte[length];
        int index;
        if (table == null) {
            value += -tableIndex;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            int next = index + 1;
            decoded[index] = (byte) value;
            tableIndex++;
            if (next == length) {
                return new String(decoded, 0);
            }
            value += -table[tableIndex];
            index = next;
        }
    }

    public static void initStatics() {
        decodeBytes = new byte[]{};
        decodeKey = 198;
    }

    /**
     * The generic throws clause lets a checked Throwable escape undeclared, so callers can write
     * throw rethrowUnchecked(...).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
