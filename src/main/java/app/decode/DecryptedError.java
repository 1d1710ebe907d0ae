/*
 * Decodes a string into result[0]: DecodeCursor.prepare expands the input with a key derived from
 * errorHash and a seed, and from index 4 each char is XORed with one of the first four chars and
 * passed through a reflectively resolved method. A cursor tracks the position and is advanced only
 * by another resolved method. The first four prepared chars are dropped from the result. The
 * static counters are shared by all calls and persist between them, so the parity check at the
 * start of decode depends on earlier calls. Reflective failures are unwrapped and rethrown
 * unchecked.
 */
package app.decode;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.zenmebex.internal.DecodeCursor;
import com.zenmebex.internal.MethodCache;

import java.lang.reflect.Method;

/**
 * Unchecked exception that carries a caller-supplied message; the static decode routine does not
 * involve an instance.
 */
public final class DecryptedError extends RuntimeException {
    public static byte[] nameTable = null;
    /**
     * Shared with secondaryCounter across all calls to decode; both stay in 0 to 127 because every
     * update is taken modulo 128.
     */
    public static int primaryCounter;
    public static int secondaryCounter;
    public static final long errorHash;

    static {
        initNameTable();
        primaryCounter = 0;
        secondaryCounter = 1;
        errorHash = 8980395391250527530L;
    }

    /**
     * Produces count*4 + 1 bytes, starting at 100 - 3*base and subtracting successive nameTable
     * entries; callers here pass count 0, so one byte is returned before the table is read (97 for
     * base 1, 100 for base 0).
     */
    public static String decodeName(short start, short base, byte count) {
        int value = 100 - base * 3;
        int last = count * 4;
        int position = 3 - start * 2;
        byte[] result = new byte[last + 1];
        byte[] table = DecryptedError.nameTable;
        int written;
        if (table == null) {
            value = -position + last;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            result[written] = (byte) value;
            position++;
            int next = written + 1;
            if (written == last) {
                return new String(result, 0);
            }
            value = -table[position] + value;
            written = next;
        }
    }

    // Decodes the given text and stores the result in result[0].
    public static void decode(String encoded, int seed, Object[] result) {
        try {
            int step = primaryCounter + 119;
            // The parity of step decides whether decoding continues, so earlier calls that changed
            // primaryCounter affect this one.
            secondaryCounter = step % 128;
            if (step % 2 == 0) {
                throw null;
            }
            char[] source = encoded.toCharArray();
            DecodeCursor cursor = new DecodeCursor();
            long hash = errorHash;
            // The key passed to prepare is errorHash XORed with a fixed constant; the decoding
            // loop assumes the prepared array holds four leading chars before the payload.
            char[] chars = DecodeCursor.prepare(0xece45d975dedad32L ^ hash, source, seed);
            // Starts past the four leading chars, which serve as the XOR pad.
            cursor.index = 4;
            while (true) {
                int current = cursor.index;
                if (current >= chars.length) {
                    break;
                }
                secondaryCounter = (primaryCounter + 3) % 128;
                int offset = cursor.offset = current - 4;
                // The pad char cycles with the index: position 9 uses chars[1] and position 10
                // uses chars[2].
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
                        // Resolved on a null lookup with three long parameters, matching the boxed
                        // mixed value, offset and hash passed here.
                        Object method = MethodCache.lookup(408957760);
                        if (method == null) {
                            int first = KeyEvent.getDeadChar(0, 0) + 3402;
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            int second = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 40;
                            char tag = (char) (Drawable.resolveOpacity(0, 0) + 47621);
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
                    // Decoding is in place, so each later step reads only pad chars, which are
                    // never overwritten, and its own still-encoded char.
                    chars[current] = decoded;
                    // Advances the cursor.
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        // The loop stops only when this call has moved cursor.index to
                        // chars.length, since nothing else in the loop updates it.
                        Object method = MethodCache.lookup(359448991);
                        if (method == null) {
                            int first = 4204 - (ViewConfiguration.getWindowTouchSlop() >> 8);
                            double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            int second = (convertQuartSecToDecDegrees > 0.0 ? 1
                                    : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 37;
                            char tag = (char) KeyEvent.normalizeMetaState(0);
                            byte zero = (byte) 0;
                            byte same = (byte) zero;
                            method = MethodCache.resolve(first, second, tag, -5401179, false,
                                    decodeName(zero, same, (byte) same),
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break failed;
                    }
                    // Updating primaryCounter here also changes the parity that the next decode
                    // call tests.
                    primaryCounter = (secondaryCounter + 115) % 128;
                    continue;
                }
                // The cause of an InvocationTargetException is rethrown so callers see the
                // original exception.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            // Skips the four pad chars; a prepared array of exactly four chars yields an empty
            // result.
            result[0] = new String(chars, 4, chars.length - 4);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Run from the static initializer before decodeName can be called.
     */
    public static void initNameTable() {
        nameTable = new byte[]{};
    }

    public DecryptedError(String error) {
        super(error);
    }

    /**
     * Erasure makes the cast unchecked, letting checked exceptions propagate without a throws
     * clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
