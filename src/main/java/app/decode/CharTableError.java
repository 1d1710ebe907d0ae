/*
 * Builds this exception's message at construction by remapping each character of ERROR_CHARS and
 * computing a shift from errorHash, both through static methods obtained from MethodCache. Each
 * message character is then read from the remapped alphabet at an index given by a byte of a
 * source string plus a base, minus the shift. A cursor object drives that loop and is advanced
 * only by another reflectively invoked method. decodeName supplies the method names passed to
 * MethodCache.resolve, and initNameTable must have filled nameTable before it runs, which the
 * static initializer ensures. Any reflective failure is unwrapped and rethrown unchecked.
 */
package app.decode;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.zenmebex.internal.MethodCache;
import com.zenmebex.internal.TableCursor;

import java.lang.reflect.Method;

/**
 * Unchecked exception whose message comes only from buildMessage; the no-argument constructor is
 * its only constructor.
 */
public final class CharTableError extends IllegalStateException {
    /**
     * Read by decodeName only when a name needs more than one byte; set in the static initializer
     * before any other member runs.
     */
    public static byte[] nameTable = null;
    public static final char[] ERROR_CHARS;
    public static final int errorHash;
    public static final boolean throwErrorConfig;
    public static final boolean logErrorConfig;

    static {
        // Runs first so nameTable is assigned before any later decodeName call reads it.
        initNameTable();
        ERROR_CHARS = new char[]{};
        errorHash = 1898751030;
        throwErrorConfig = true;
        logErrorConfig = true;
    }

    public CharTableError() {
        super(buildMessage());
    }

    // Maps the character table and builds the message from it, using methods resolved at runtime by id.
    private static String buildMessage() {
        try {
            // base is added to every byte read from bytes to form an index into the remapped
            // alphabet.
            int base = (ViewConfiguration.getTapTimeout() >> 16) + 127;
            // Each byte of this string yields one message character, so its length sets the
            // message length.
            byte[] bytes = "".getBytes("ISO-8859-1");
            TableCursor cursor = new TableCursor();
            Class<Integer> intType = int.class;
            char[] alphabet = ERROR_CHARS;
            Throwable failure;
            // Every reflective failure below leaves this block with failure set and is then
            // unwrapped after the block.
            failed: {
                // Replaces the alphabet with a copy in which each char has passed through the
                // resolved mapping method; the original array is not modified.
                if (alphabet != null) {
                    int length = alphabet.length;
                    char[] mapped = new char[length];
                    for (int i = 0; i < length; i++) {
                        char source = alphabet[i];
                        char decoded;
                        try {
                            Object[] args = {(int) source};
                            // A null result means no method is stored for this id yet, so one is
                            // resolved with the decoded name and a single int parameter.
                            Object method = MethodCache.lookup(-1689325443);
                            if (method == null) {
                                int first = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 4373;
                                int second = TextUtils.indexOf("", '0', 0, 0) + 46;
                                char tag = (char) (TextUtils.indexOf("", "", 0, 0) + 29075);
                                byte zero = (byte) 0;
                                byte same = (byte) zero;
                                method = MethodCache.resolve(first, second, tag, 1905239111, false,
                                        decodeName(zero, same, (byte) same), new Class[]{intType});
                            }
                            // Invoked as a static method (null receiver); the boxed Character
                            // result is unboxed, so a null return would fail here.
                            decoded = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            // Exceptions from invoke, including InvocationTargetException, are
                            // kept and rethrown after the labelled block.
                            failure = thrown;
                            break failed;
                        }
                        mapped[i] = decoded;
                    }
                    alphabet = mapped;
                }
                // The shift is derived from errorHash by a second resolved method and later
                // subtracted from every output character.
                int hash = errorHash;
                int shift;
                try {
                    Object[] args = {hash};
                    Object method = MethodCache.lookup(-1695856741);
                    if (method == null) {
                        int first = 2074 - KeyEvent.getDeadChar(0, 0);
                        int second = 88 - TextUtils.getTrimmedLength("");
                        char tag = (char) (TextUtils.indexOf("", '0', 0) + 64400);
                        byte zero = (byte) 0;
                        byte same = (byte) zero;
                        method = MethodCache.resolve(first, second, tag, 1881805729, false,
                                decodeName(zero, same, (byte) (same + 2)), new Class[]{intType});
                    }
                    shift = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    failure = thrown;
                    break failed;
                }
                if (logErrorConfig) {
                    // cursor.length and the output array size are both set from the byte count, so
                    // the loop bound and the array always agree.
                    char[] chars = new char[cursor.length = bytes.length];
                    cursor.index = 0;
                    while (true) {
                        int current = cursor.index;
                        int end = cursor.length;
                        // The loop ends only when cursor.index reaches cursor.length; nothing in
                        // this method changes cursor.index except the resolved advance call, so
                        // that call must move it forward.
                        if (current >= end) {
                            // Interning returns the canonical instance, so equal messages share
                            // one String.
                            return new String(chars).intern();
                        }
                        end--;
                        // Bytes are read from the end backward: with three bytes, steps 0, 1 and 2
                        // read bytes[2], bytes[1] and bytes[0]; Java bytes are signed, so base
                        // must keep the index non-negative.
                        chars[current] = (char) (alphabet[bytes[end - current] + base] - shift);
                        // Advances the cursor.
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            // Resolved with two Object parameters and handed the same cursor for
                            // both.
                            Object method = MethodCache.lookup(13928228);
                            if (method == null) {
                                int first = (ViewConfiguration.getScrollBarSize() >> 8) + 3188;
                                int second = Color.green(0) + 44;
                                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                char tag = (char) ((currentThreadTimeMillis < -1L ? -1
                                        : currentThreadTimeMillis == -1L ? 0 : 1) + 9567);
                                byte zero = (byte) 0;
                                byte same = (byte) zero;
                                method = MethodCache.resolve(first, second, tag, -367668450, false,
                                        decodeName(zero, same, (byte) (same + 1)),
                                        new Class[]{Object.class, Object.class});
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break failed;
                        }
                    }
                }
                if (!throwErrorConfig) {
                    throw null;
                }
                throw null;
            }
            // Method.invoke wraps a target's exception in InvocationTargetException, so the cause
            // is rethrown to surface the original exception.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; writing it as a throw expression satisfies the compiler's
            // flow checks.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a string from bytes: the first byte is 116 - step, and each further byte adds the
     * next nameTable entry. The result has 1 - 3*base bytes, so the base 0 used by every caller
     * here gives a single byte, returned before nameTable is indexed. new String(bytes, 0) turns
     * each byte into the char with high byte 0.
     */
    public static String decodeName(short start, short base, short step) {
        int position = 3 - start * 3;
        int scaled = base * 3;
        int value = 116 - step;
        byte[] result = new byte[1 - scaled];
        int last = 0 - scaled;
        byte[] table = CharTableError.nameTable;
        int written = -1;
        // Without a table the first byte becomes position + last instead; the loop would still
        // index the table if more than one byte were needed.
        if (table == null) {
            value = position + last;
            written = -1;
        }
        while (true) {
            written++;
            result[written] = (byte) value;
            position++;
            if (written == last) {
                return new String(result, 0);
            }
            value = table[position] + value;
        }
    }

    /**
     * Called from the static initializer; decodeName reads this array only when building names
     * longer than one byte.
     */
    public static void initNameTable() {
        nameTable = new byte[]{};
    }

    /**
     * Generic erasure lets the checked Throwable pass through the unchecked cast, so checked
     * exceptions leave methods that do not declare them.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
