/*
 * Builds this checked exception's message at construction with the same scheme as
 * DecryptedError.decode: a source string is expanded by DecodeCursor.prepare with a key derived
 * from errorHash, and each char from index 4 onward is XORed with one of the first four and passed
 * through a reflectively resolved method. A cursor holds the position and is advanced by another
 * resolved method. The four leading chars are dropped and the rest are interned as the message.
 * Failures are unwrapped and rethrown without being declared.
 */
package app.decode;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenmebex.internal.DecodeCursor;
import com.zenmebex.internal.MethodCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Checked exception; the exceptions declared on its constructor are not thrown as such, because
 * buildMessage rethrows every failure through sneakyThrow.
 */
public final class LookupError extends Exception {
    public static byte[] nameTable = null;
    public static final int parityBase;
    public static final long errorHash;

    static {
        initNameTable();
        parityBase = 1;
        errorHash = -6365648305094193309L;
    }

    public LookupError() throws IllegalAccessException, InvocationTargetException {
        super(buildMessage());
    }

    // Decodes the message characters through methods that are resolved at runtime by id.
    private static String buildMessage() {
        try {
            int seed = 1 - TextUtils.getOffsetAfter("", 0);
            // parityBase is 1, so (1 + 117) % 2 is 0 and execution continues to the decoding.
            if ((parityBase + 117) % 2 != 0) {
                "".toCharArray();
                throw null;
            }
            char[] source = "".toCharArray();
            DecodeCursor cursor = new DecodeCursor();
            long hash = errorHash;
            // The prepare key is errorHash XORed with a fixed constant; the loop requires the
            // prepared array to start with four pad chars.
            char[] chars = DecodeCursor.prepare(0xece45d975dedad32L ^ hash, source, seed);
            cursor.index = 4;
            while (true) {
                int current = cursor.index;
                if (current >= chars.length) {
                    break;
                }
                int offset = cursor.offset = current - 4;
                // XORs with the pad char chosen by current % 4, so positions 4, 5, 6 and 7 use pad
                // chars 0 to 3.
                long mixed = chars[current] ^ chars[current % 4];
                long offsetValue = offset;
                Throwable failure;
                failed: {
                    char decoded;
                    try {
                        Object[] args = new Object[3];
                        args[2] = hash;
                        args[1] = offsetValue;
                        args[0] = mixed;
                        // Uses the same id and long parameter types as DecryptedError.decode.
                        Object method = MethodCache.lookup(408957760);
                        if (method == null) {
                            long uptimeMillis = SystemClock.uptimeMillis();
                            int first = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 3401;
                            int second = (ViewConfiguration.getEdgeSlop() >> 16) + 41;
                            char tag = (char) (47621 - (ViewConfiguration.getFadingEdgeLength() >> 16));
                            byte zero = (byte) 0;
                            byte one = (byte) (zero + 1);
                            String name = decodeName(zero, one, (byte) (one - 1));
                            Class[] types = new Class[3];
                            Class<Long> longType = long.class;
                            types[0] = longType;
                            types[1] = longType;
                            types[2] = longType;
                            method = MethodCache.resolve(first, second, tag, -224303238, false, name, types);
                        }
                        decoded = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break failed;
                    }
                    // Written back in place; pad chars are never overwritten, so later steps read
                    // them unchanged.
                    chars[current] = decoded;
                    // Advances the cursor.
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = MethodCache.lookup(359448991);
                        if (method == null) {
                            int first = 4203 - TextUtils.indexOf("", '0');
                            int second = 37 - View.MeasureSpec.getMode(0);
                            char tag = (char) (MotionEvent.axisFromString("") + 1);
                            byte zero = (byte) 0;
                            byte same = (byte) zero;
                            method = MethodCache.resolve(first, second, tag, -5401179, false,
                                    decodeName(zero, same, (byte) same),
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, args);
                        // Reached only after a successful advance; any failure falls through to
                        // the unwrapping below.
                        continue;
                    } catch (Throwable thrown) {
                        failure = thrown;
                    }
                }
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            // Wrapping in an Object array and reading element 0 yields the same string, which is
            // then interned.
            return ((String) (new Object[]{new String(chars, 4, chars.length - 4)})[0]).intern();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The byte count is 1 - 3*start, and the first byte is 100 - 3*base; callers here pass start
     * 0, so one byte is returned before nameTable is read (97 for base 1, 100 for base 0).
     */
    public static String decodeName(short start, short base, short step) {
        int position = 3 - step * 4;
        int length = 1 - start * 3;
        int value = 100 - base * 3;
        byte[] result = new byte[length];
        byte[] table = nameTable;
        int written;
        if (table == null) {
            value = position + length;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            int next = written + 1;
            result[written] = (byte) value;
            // The length check runs before position advances, so a one-byte name never touches the
            // table.
            if (next == length) {
                return new String(result, 0);
            }
            position++;
            value += table[position];
            written = next;
        }
    }

    /**
     * Assigned from the static initializer; read by decodeName only for names longer than one
     * byte.
     */
    public static void initNameTable() {
        nameTable = new byte[]{};
    }

    /**
     * Generic erasure lets checked throwables escape from buildMessage, which declares none.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
