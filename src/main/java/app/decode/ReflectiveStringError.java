/*
 * Builds this exception's message in two passes over a fixed length of 37. The first pass maps
 * each ERROR_CHARS entry through one resolved method and combines the result with the position,
 * errorHash and a key char in a second one, storing longs in values. The second pass narrows each
 * value to a char. A ByteDecoder holds the shared position and is moved only by a resolved advance
 * method. Every method comes from MethodCache by id, and failures are unwrapped and rethrown
 * unchecked.
 */
package app.decode;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.zenmebex.internal.ByteDecoder;
import com.zenmebex.internal.MethodCache;

import java.lang.reflect.Method;

/**
 * Unchecked exception whose message comes only from buildMessage.
 */
public final class ReflectiveStringError extends RuntimeException {
    public static byte[] nameTable = null;
    /**
     * Static state shared with secondaryCounter across constructions; every update keeps both in 0
     * to 127 through modulo 128.
     */
    public static int primaryCounter;
    public static int secondaryCounter;
    public static final char[] ERROR_CHARS;
    public static final long errorHash;

    static {
        initNameTable();
        primaryCounter = 0;
        secondaryCounter = 1;
        ERROR_CHARS = new char[]{};
        errorHash = 9101228180088298806L;
    }

    public ReflectiveStringError() {
        super(buildMessage());
    }

    // Each character of the message is decoded through methods that are resolved at runtime by id.
    private static String buildMessage() {
        try {
            // Color.alpha(0) is 0, so 37 chars are decoded and values has 37 slots.
            int length = Color.alpha(0) + 37;
            // Passed as the int fourth argument to every second-stage call, so each position is
            // decoded with the same key.
            char key = (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 2020);
            int start = KeyEvent.keyCodeFromString("");
            ByteDecoder index = new ByteDecoder();
            long[] values = new long[length];
            // The same ByteDecoder serves both passes and is reset to 0 before the second.
            index.position = 0;
            Throwable failure;
            while (true) {
                int position = index.position;
                // Each break below leaves the outer loop with failure set and goes straight to the
                // unwrapping code.
                if (position < length) {
                    // start shifts where ERROR_CHARS is read from, so the array needs at least
                    // start + 37 entries.
                    char source = ERROR_CHARS[start + position];
                    Object[] args;
                    Object method;
                    try {
                        args = new Object[]{(int) source};
                        method = MethodCache.lookup(-572730255);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break;
                    }
                    Class<Integer> intType = int.class;
                    long mapped;
                    try {
                        // Resolved on a null lookup with a single int parameter; the result is
                        // unboxed from Long.
                        if (method == null) {
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            int first = 3189 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
                            float minVolume = AudioTrack.getMinVolume();
                            int second = 44 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                            char tag = (char) (9568 - Color.argb(0, 0, 0, 0));
                            byte zero = (byte) 0;
                            byte two = (byte) (zero + 2);
                            method = MethodCache.resolve(first, second, tag, 924680267, false,
                                    decodeName(zero, two, (byte) (two - 2)), new Class[]{intType});
                        }
                        mapped = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break;
                    }
                    long positionValue = position;
                    long hash = errorHash;
                    long decoded;
                    try {
                        Object[] decodeArgs = new Object[4];
                        // The argument order is mapped value, position, errorHash, then key,
                        // matching the three long and one int parameter types used for resolution.
                        decodeArgs[3] = (int) key;
                        decodeArgs[2] = hash;
                        decodeArgs[1] = positionValue;
                        decodeArgs[0] = mapped;
                        Object decodeMethod = MethodCache.lookup(1318105616);
                        if (decodeMethod == null) {
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            int first = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 4117;
                            int second = 46 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                            char tag = (char) (19123 - TextUtils.indexOf("", ""));
                            byte zero = (byte) 0;
                            byte same = (byte) zero;
                            String name = decodeName(zero, same, (byte) same);
                            Class[] types = new Class[4];
                            Class<Long> longType = long.class;
                            types[0] = longType;
                            types[1] = longType;
                            types[2] = longType;
                            types[3] = intType;
                            decodeMethod = MethodCache.resolve(first, second, tag, -1538136534, false, name, types);
                        }
                        decoded = (Long) ((Method) decodeMethod).invoke(null, decodeArgs);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break;
                    }
                    // Results are held as longs until the second pass narrows them.
                    values[position] = decoded;
                    // Advances the loop index.
                    try {
                        Object[] advanceArgs = new Object[2];
                        advanceArgs[1] = index;
                        advanceArgs[0] = index;
                        // The first pass ends only when this call has moved index.position to
                        // length, since nothing else in the loop changes it.
                        Object advanceMethod = MethodCache.lookup(1429364011);
                        if (advanceMethod == null) {
                            int first = TextUtils.indexOf("", '0', 0, 0) + 4042;
                            int second = TextUtils.indexOf("", '0', 0, 0) + 78;
                            char tag = (char) (52131 - (ViewConfiguration.getTouchSlop() >> 8));
                            byte zero = (byte) 0;
                            byte three = (byte) (zero + 3);
                            advanceMethod = MethodCache.resolve(first, second, tag, -1074591471, false,
                                    decodeName(zero, three, (byte) (three - 3)),
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) advanceMethod).invoke(null, advanceArgs);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break;
                    }
                    primaryCounter = (secondaryCounter + 59) % 128;
                    continue;
                }
                // Narrowing keeps only the low 16 bits of each long, so a value of 65601 becomes
                // char 65.
                char[] chars = new char[length];
                index.position = 0;
                // Both counters are static, so their values carry over into the next construction.
                secondaryCounter = (primaryCounter + 75) % 128;
                while (true) {
                    int current = index.position;
                    if (current >= length) {
                        // The message is interned; going through the Object array does not change
                        // the string.
                        return ((String) (new Object[]{new String(chars)})[0]).intern();
                    }
                    chars[current] = (char) (int) values[current];
                    try {
                        Object[] args = new Object[2];
                        args[1] = index;
                        args[0] = index;
                        // Same id and resolution as the first pass, so both passes advance the
                        // index the same way.
                        Object method = MethodCache.lookup(1429364011);
                        if (method == null) {
                            float pointLength = PointF.length(0.0F, 0.0F);
                            int first = 4041 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            int second = 78 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                            char tag = (char) (TextUtils.indexOf("", "", 0) + 52131);
                            byte zero = (byte) 0;
                            byte three = (byte) (zero + 3);
                            method = MethodCache.resolve(first, second, tag, -1074591471, false,
                                    decodeName(zero, three, (byte) (three - 3)),
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break;
                    }
                }
                // Reached only after the second pass breaks on a failure; a successful pass
                // returns from inside the loop.
                break;
            }
            // Method.invoke wraps target exceptions, so the cause is rethrown to expose the
            // original.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The first byte is 101 - base, and count*3 further bytes each subtract the next nameTable
     * entry; callers here pass count 0, so one byte is returned (101, 99 or 98 for base 0, 2 or 3)
     * without reading the table.
     */
    public static String decodeName(short start, byte base, byte count) {
        int value = 101 - base;
        int last = count * 3;
        int position = 3 - start * 4;
        byte[] result = new byte[last + 1];
        byte[] table = ReflectiveStringError.nameTable;
        int written;
        if (table == null) {
            value = -position + value;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            position++;
            result[written] = (byte) value;
            if (written == last) {
                return new String(result, 0);
            }
            written++;
            value = -table[position] + value;
        }
    }

    /**
     * Run from the static initializer before decodeName can be called.
     */
    public static void initNameTable() {
        nameTable = new byte[]{};
    }

    /**
     * Erasure makes the cast to T unchecked, so any throwable escapes methods that declare none.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
