/*
 * Runs as a two-argument suspend lambda that, when first resumed, passes a context and an action
 * taken from FrameDataHolder.dispatch to Validator.validate. It then writes the returned pair back
 * into the shared FrameDataHolder and marks it complete. invoke builds a fresh copy through create
 * and drives it with invokeSuspend, so each call runs on its own instance that holds the same
 * context and holder. The static counters step on every call, and their parity picks between
 * branches. A private decode routine maps encoded text through a character table, with helper
 * methods fetched from ReflectionCache; here it only builds the failure message when label is not
 * zero.
 */
package com.zenmebex.internal;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Implements Function2 over Object so a coroutine builder can call invoke(scope, continuation) on
 * it; the generic signature is checked only by the casts inside runCoroutine.
 */
final class FolderIdCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Read by decodeName as the sequence of values subtracted from each following name byte;
     * initKeys sets it to an empty array.
     */
    private static byte[] keyBytes = null;
    /**
     * initKeys sets this to 22, and decode masks it with 0xb, so 22 & 0xb gives 2 as the first
     * decodeName argument and 2 - 2 gives 0 for the other two.
     */
    private static int keyOffset;
    /**
     * Each of these four counters is updated as (other + constant) % 128, so they stay in 0..127,
     * and the parity of the sum selects a branch.
     */
    private static int decodeCounter;
    private static int decodeState;
    private static int invokeCounter;
    private static int invokeState;
    /**
     * Starts empty, so decode's table pass copies nothing and the lookup table stays a zero-length
     * array.
     */
    private static char[] charTable;
    /**
     * Passed as the single int argument to a reflected method whose Integer result is subtracted
     * from every looked-up character.
     */
    private static int charShiftSeed;
    /**
     * useBytes is checked first in decode, so while it is true the byte source wins and useChars
     * is never consulted.
     */
    private static boolean useChars;
    private static boolean useBytes;
    /**
     * Resume state. invokeSuspend runs the validation only while this is 0 and otherwise throws
     * IllegalStateException.
     */
    private int label;
    private Context context;
    private FrameDataHolder frameData;

    static {
        keyOffset = 0;
        // Must follow the zero assignment above, or keyOffset would end as 0 instead of the 22 set
        // by initKeys.
        initKeys();
        decodeCounter = 0;
        decodeState = 1;
        invokeCounter = 0;
        invokeState = 1;
        charTable = new char[]{};
        charShiftSeed = 1898751158;
        useChars = true;
        useBytes = true;
    }

    public FolderIdCoroutine(Context ctx, FrameDataHolder frameData, Continuation<? super FolderIdCoroutine> continuation) {
        // Arity 2 matches Function2; the continuation cast only widens the generic type so
        // SuspendLambda's constructor accepts it.
        super(2, (Continuation<Object>) (Continuation) continuation);
        this.context = ctx;
        this.frameData = frameData;
    }

    // Decodes an obfuscated string from chars, int codes or bytes into out[0].
    private static void decode(String text, int offset, int[] codes, String bytesText, Object[] out) {
        try {
            decodeCounter = (decodeState + 51) % 128;
            // ISO-8859-1 maps each char 0..255 to exactly one byte, so byte positions line up with
            // character positions; a null input stays null.
            byte[] bytes = (byte[]) (bytesText != null ? bytesText.getBytes("ISO-8859-1") : bytesText);
            char[] chars = (char[]) (text != null ? text.toCharArray() : text);
            // The cursor holds index and length, and it is handed to the reflected step method,
            // which is how the char and byte loops advance.
            DecodeCursor cursor = new DecodeCursor();
            char[] table = FolderIdCoroutine.charTable;
            Class<Integer> intType = int.class;
            Throwable error;
            decoding: {
                // Each table entry is replaced by the char returned from a reflected int-to-char
                // method. The result goes into a new array, so the static table itself is not
                // modified.
                if (table != null) {
                    int tableLength = table.length;
                    char[] decodedTable = new char[tableLength];
                    int index = 0;
                    while (index < tableLength) {
                        int step = decodeCounter + 113;
                        decodeState = step % 128;
                        if (step % 2 == 0) {
                            char source = table[index];
                            char decodedChar;
                            try {
                                Object[] callArgs = {(int) source};
                                // A cached Method is used when present. Otherwise it is resolved
                                // from an index pair, a salt and a name built by decodeName that
                                // takes one int parameter.
                                Object method = ReflectionCache.lookup(-1689325443);
                                if (method == null) {
                                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                    // The sign comparison contributes -1, 0 or 1 to the class
                                    // index.
                                    int classIndex = 4374 - (currentThreadTimeMillis < -1L ? -1
                                            : currentThreadTimeMillis == -1L ? 0 : 1);
                                    int nameIndex = KeyEvent.normalizeMetaState(0) + 45;
                                    char salt = (char) (29075 - View.MeasureSpec.getMode(0));
                                    byte first = (byte) (keyOffset & 0xb);
                                    byte second = (byte) (first - 2);
                                    method = ReflectionCache.resolve(classIndex, nameIndex, salt, 1905239111, false,
                                            decodeName(first, second, (byte) second), new Class[]{intType});
                                }
                                decodedChar = (Character) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable thrown) {
                                // Leaving the labeled block sends the failure to the shared
                                // unwrapping code after it.
                                error = thrown;
                                break decoding;
                            }
                            decodedTable[index] = decodedChar;
                            index = 0;
                            continue;
                        }
                        char source = table[index];
                        char decodedChar;
                        try {
                            Object[] callArgs = {(int) source};
                            Object method = ReflectionCache.lookup(-1689325443);
                            if (method == null) {
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                int classIndex = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 4372;
                                int nameIndex = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 45;
                                char salt = (char) ((ViewConfiguration.getTapTimeout() >> 16) + 29075);
                                byte first = (byte) (keyOffset & 0xb);
                                byte second = (byte) (first - 2);
                                method = ReflectionCache.resolve(classIndex, nameIndex, salt, 1905239111, false,
                                        decodeName(first, second, (byte) second), new Class[]{intType});
                            }
                            decodedChar = (Character) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decoding;
                        }
                        decodedTable[index] = decodedChar;
                        index++;
                    }
                    table = decodedTable;
                }
                // The shift comes from a reflected call on charShiftSeed and applies equally to
                // every output character.
                int seedValue = charShiftSeed;
                int shift;
                try {
                    Object[] callArgs = {seedValue};
                    Object method = ReflectionCache.lookup(-1695856741);
                    if (method == null) {
                        int classIndex = 2074 - TextUtils.getTrimmedLength("");
                        int nameIndex = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 88;
                        char salt = (char) (64399 - View.resolveSizeAndState(0, 0, 0));
                        byte first = (byte) 0;
                        byte second = (byte) first;
                        method = ReflectionCache.resolve(classIndex, nameIndex, salt, 1881805729, false,
                                decodeName(first, second, (byte) second), new Class[]{intType});
                    }
                    shift = (Integer) ((Method) method).invoke(null, callArgs);
                } catch (Throwable thrown) {
                    error = thrown;
                    break decoding;
                }
                // Three sources are possible: bytes when useBytes is set, otherwise chars when
                // useChars is set, otherwise the int codes.
                if (!useBytes) {
                    if (useChars) {
                        char[] decoded = new char[cursor.length = chars.length];
                        cursor.index = 0;
                        while (true) {
                            int position = cursor.index;
                            int remaining = cursor.length;
                            if (position >= remaining) {
                                out[0] = new String(decoded);
                                return;
                            }
                            remaining--;
                            // Reads the source from its end. With length 3, remaining is 2, so
                            // position 0 takes chars[2] and position 2 takes chars[0], which
                            // reverses the input before the offset subtraction and table lookup.
                            decoded[position] = (char) (table[chars[remaining - position] - offset] - shift);
                            try {
                                Object[] callArgs = new Object[2];
                                callArgs[1] = cursor;
                                callArgs[0] = cursor;
                                // This loop never increments position itself; it relies on the
                                // reflected call, which receives the cursor in both arguments, to
                                // move cursor.index forward.
                                Object method = ReflectionCache.lookup(13928228);
                                if (method == null) {
                                    int classIndex = ExpandableListView.getPackedPositionType(0L) + 3188;
                                    int nameIndex = 16777260 + Color.rgb(0, 0, 0);
                                    char salt = (char) (Color.blue(0) + 9568);
                                    byte first = (byte) 1;
                                    byte second = (byte) (first - 1);
                                    method = ReflectionCache.resolve(classIndex, nameIndex, salt, -367668450, false,
                                            decodeName(first, second, (byte) second),
                                            new Class[]{Object.class, Object.class});
                                }
                                ((Method) method).invoke(null, callArgs);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break decoding;
                            }
                        }
                    }
                    // The int-code path advances the cursor inline, with no reflected step call.
                    char[] decoded = new char[cursor.length = codes.length];
                    cursor.index = 0;
                    while (true) {
                        int position = cursor.index;
                        int remaining = cursor.length;
                        if (position >= remaining) {
                            break;
                        }
                        remaining--;
                        // Same reversal as the char path, with the offset subtracted from each
                        // code before indexing the table.
                        decoded[position] = (char) (table[codes[remaining - position] - offset] - shift);
                        position++;
                        cursor.index = position;
                    }
                    String result = new String(decoded);
                    decodeState = (decodeCounter + 39) % 128;
                    out[0] = result;
                    return;
                }
                char[] decoded = new char[cursor.length = bytes.length];
                cursor.index = 0;
                while (true) {
                    int position = cursor.index;
                    int remaining = cursor.length;
                    if (position >= remaining) {
                        out[0] = new String(decoded);
                        return;
                    }
                    decodeCounter = (decodeState + 115) % 128;
                    remaining--;
                    // Unlike the other paths, the offset is added here, because Java bytes are
                    // signed (-128..127) and need raising before they can index the table.
                    decoded[position] = (char) (table[bytes[remaining - position] + offset] - shift);
                    try {
                        Object[] callArgs = new Object[2];
                        callArgs[1] = cursor;
                        callArgs[0] = cursor;
                        Object method = ReflectionCache.lookup(13928228);
                        if (method == null) {
                            int classIndex = 3188 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            int nameIndex = 45 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                            char salt = (char) (9567 - TextUtils.indexOf("", '0', 0, 0));
                            byte first = (byte) 1;
                            byte second = (byte) (first - 1);
                            method = ReflectionCache.resolve(classIndex, nameIndex, salt, -367668450, false,
                                    decodeName(first, second, (byte) second),
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, callArgs);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                    decodeState = (decodeCounter + 83) % 128;
                }
            }
            // Method.invoke wraps failures in InvocationTargetException, so the underlying cause
            // is rethrown when there is one, and the wrapper itself otherwise.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            // Lets the checked Throwable leave a method that declares no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    private Object runCoroutine(CoroutineScope scope, Continuation<? super Unit> continuation) {
        int step = invokeCounter + 125;
        invokeState = step % 128;
        int parity = step % 2;
        // create returns a new instance, so the label and fields stepped by invokeSuspend belong
        // to that copy and not to the receiver.
        FolderIdCoroutine coroutine = (FolderIdCoroutine) (Object) create(scope, continuation);
        Unit unit = Unit.INSTANCE;
        if (parity == 0) {
            coroutine.invokeSuspend(unit);
            throw null;
        }
        // The result is either Unit or the suspension marker, and it is returned unchanged to the
        // caller of invoke.
        Object result = coroutine.invokeSuspend(unit);
        int nextStep = invokeCounter + 19;
        invokeState = nextStep % 128;
        if (nextStep % 2 == 0) {
            throw null;
        }
        return result;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // Copies the context and holder references into a new instance bound to the given
        // completion; the value argument, the scope, is not stored.
        FolderIdCoroutine folderIdCoroutine = new FolderIdCoroutine(this.context, this.frameData,
                (Continuation) completion);
        invokeState = (invokeCounter + 17) % 128;
        return (Continuation) folderIdCoroutine;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        invokeCounter = (invokeState + 69) % 128;
        // The casts require p1 to be a CoroutineScope and p2 a Continuation, or a
        // ClassCastException is thrown.
        Object result = runCoroutine((CoroutineScope) p1, (Continuation) p2);
        invokeState = (invokeCounter + 101) % 128;
        return result;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        invokeState = (invokeCounter + 51) % 128;
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        if (this.label == 0) {
            // Rethrows the failure carried by $result if the resume came with an exception, before
            // any validation work starts.
            ResultKt.throwOnFailure($result);
            Validator validator = Validator.INSTANCE;
            Context context = this.context;
            Object[] args = {this.frameData};
            // Four keys are drawn in order: these two first, then two more inline, because Java
            // evaluates arguments left to right. The third key is the first argument to dispatch
            // and the fourth is its sixth argument.
            int firstKey = DispatchKeys.next();
            int secondKey = DispatchKeys.next();
            // The dispatch result is cast to the action type, then validated against the context,
            // and the call yields the action paired with its rules.
            kotlin.Pair<com.zenmebex.liveness.sdk.core.model.OzAction, ActionRules> validation = validator.validate(context,
                    (com.zenmebex.liveness.sdk.core.model.OzAction) FrameDataHolder.dispatch(
                            DispatchKeys.next(),
                            args, firstKey, 1145501537, secondKey,
                            DispatchKeys.next(),
                            -1145501537));
            // The holder receives the validated action, then the rules, then the whole pair, and
            // only after that complete().
            this.frameData.applyResult(validation.getFirst());
            FrameDataHolder.setRules(this.frameData, validation.getSecond());
            FrameDataHolder.setResult(this.frameData, validation);
            this.frameData.complete();
            Unit unit = Unit.INSTANCE;
            int step = invokeState + 79;
            invokeCounter = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
            return unit;
        }
        // PointF.length(0, 0) is 0, so the sign term is 0 and offset becomes 127.
        float length = PointF.length(0.0F, 0.0F);
        int offset = 127 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
        Object[] out = new Object[1];
        decode(null, offset, null,
                "",
                out);
        // The decoded text becomes the message of the exception thrown when invokeSuspend is
        // entered with a non-zero label.
        String message = ((String) out[0]).intern();
        throw new IllegalStateException(message);
    }

    // Builds a reflection name from the key bytes.
    private static String decodeName(int start, short index, short count) {
        byte[] key = keyBytes;
        // The output has count * 2 + 1 bytes. With count 0 the loop stops after writing the first
        // byte, so no key byte is read.
        int last = count * 2;
        // The first byte is start + 114, and keyIndex begins at 3 - 2 * index, so with index 0 key
        // reads start at offset 4.
        int value = start + 114;
        int keyIndex = 3 - index * 2;
        byte[] nameBytes = new byte[last + 1];
        int position;
        if (key == null) {
            position = 0;
            // Without a key, the starting value is taken from the key index minus the last
            // position instead of from start.
            value = keyIndex + -last;
        } else {
            position = 0;
        }
        while (true) {
            nameBytes[position] = (byte) value;
            if (position == last) {
                return new String(nameBytes, 0);
            }
            keyIndex++;
            position++;
            // Each following byte is the previous one minus the next key byte, so each output byte
            // depends on every byte before it.
            value += -key[keyIndex];
        }
    }

    public static void initKeys() {
        // Public, so callers can reset the key and offset; decode reads keyOffset each time it
        // resolves a method.
        keyBytes = new byte[]{};
        keyOffset = 22;
    }

    /**
     * The unchecked cast to T is erased at runtime, so a checked exception passes through. The
     * RuntimeException return type lets callers write throw sneakyThrow(...) to end a method.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
