/*
 * Holds an error code and a possibly null debug value as an immutable object that Gson maps by
 * fixed JSON keys, alongside static helpers that build method names from key tables and call
 * methods reflectively. The static initializer fills keyBytesB and then keyBytesA; decodeText
 * reads keyBytesB, decodeIndexed reads keyBytesA, and decodeChars reads the chars table and the
 * seed. apply packs two longs into one, calls a method on the value of the ReflectiveHooks field
 * getMediaSet, boxes the packed value through a static Long method, and forwards it to a static
 * ReflectiveHooks method. Reflective failures are unwrapped to their cause and rethrown unchecked
 * through rethrow.
 */
package com.zenmebex.internal;

import android.graphics.PointF;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

public final class ErrorInfo {
    /**
     * Gson uses the JSON key code for this field, so renaming the field does not change the wire
     * format.
     */
    @com.google.gson.annotations.SerializedName("code")
    private final int code;
    /**
     * Boxed so that a missing or null debug_info value can be held; Gson maps it under that key.
     */
    @com.google.gson.annotations.SerializedName("debug_info")
    private final Long debugInfo;

    /**
     * Assigned only by initKeysA; decodeIndexed reads this table directly, and apply reads its
     * entry at index 4.
     */
    private static byte[] keyBytesA = null;
    private static int keyA = 0;
    /**
     * Assigned only by initKeysB; decodeText reads it, and decodeChars uses its length when
     * resolving the increment method.
     */
    private static byte[] keyBytesB = null;
    private static int keyB = 0;

    /**
     * Shared rolling counters kept in 0..127 by the mod 128 steps in decodeChars; their parity
     * picks the branch for each character.
     */
    private static int stateA = 0;
    private static int stateB = 1;
    /**
     * Shared counters kept in 0..127, advanced by apply, getCode and getDebugInfo on every call.
     */
    private static int counterA = 0;
    private static int counterB = 1;
    /**
     * Character source for decodeChars, indexed either by offset times position or by offset plus
     * position.
     */
    private static char[] chars = new char[]{};
    /**
     * Passed unchanged as the third argument of the per-character call in decodeChars.
     */
    private static long seed = 4678205014717520314L;
    public static final int sentinel = 0;

    static {
        // Runs once when the class loads, so both key tables are set before any static helper
        // reads them.
        initKeysB();
        initKeysA();
    }

    /**
     * Stores both values as given; debugInfo may be null.
     */
    public ErrorInfo(int code, Long debugInfo) {
        this.code = code;
        this.debugInfo = debugInfo;
    }

    // Decodes length characters of the chars table into out[0]; each step is resolved reflectively.
    private static void decodeChars(int length, char key, int offset, Object[] out) {
        try {
            // cursor is the only loop index, and nothing in this method increments it directly;
            // each pass relies on the reflective call with id 1429364011 to advance cursor.index,
            // or the loop would not end.
            IndexHolder cursor = new IndexHolder();
            // Holds one long per output character; with length zero, both loops exit at once
            // without any reflective call.
            long[] decoded = new long[length];
            cursor.index = 0;
            stateB = (stateA + 113) % 128;
            Throwable failure;
            while (true) {
                int position = cursor.index;
                // All positions are filled, so a second pass narrows each long into the char
                // result.
                if (position >= length) {
                    char[] result = new char[length];
                    cursor.index = 0;
                    while (true) {
                        int current = cursor.index;
                        if (current >= length) {
                            out[0] = new String(result);
                            return;
                        }
                        // The cast keeps only the low 16 bits of each decoded long.
                        result[current] = (char) (int) decoded[current];
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            // resolve is attempted only when MethodCache.get returns null for this
                            // id; the Android calls with constant inputs only feed the arguments
                            // of resolve.
                            Object method = MethodCache.get(1429364011);
                            if (method == null) {
                                int first = TextUtils.indexOf("", '0', 0) + 4042;
                                float distance = PointF.length(0.0F, 0.0F);
                                int second = 77 - (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1);
                                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                char tag = (char) ((degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 52131);
                                byte nameLength = (byte) keyBytesB.length;
                                byte nameOffset = (byte) (nameLength - 3);
                                method = MethodCache.resolve(first, second, tag, -1074591471, false,
                                        decodeText(nameLength, nameOffset, (byte) nameOffset),
                                        new Class[]{Object.class, Object.class});
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable error) {
                            // Storing the failure and breaking leaves the inner loop; the break
                            // after it then leaves the outer loop, and the code below unwraps the
                            // failure.
                            failure = error;
                            break;
                        }
                        stateA = (stateB + 1) % 128;
                    }
                    break;
                }
                // The parity of stateA + 113 chooses how chars is indexed. For example, stateA 15
                // gives 128, so stateB becomes 0 and the even branch reads chars[offset *
                // position]; stateA 16 gives 129, stateB 1, and the odd branch reads chars[offset
                // + position].
                int step = stateA + 113;
                stateB = step % 128;
                int parity = step % 2;
                Class<Long> longType = long.class;
                Class<Integer> intType = int.class;
                if (parity == 0) {
                    char source = chars[offset * position];
                    long raw;
                    try {
                        // The source character is boxed as an int and turned into a long by the
                        // reflective call with id -572730255.
                        Object[] args = {(int) source};
                        Object method = MethodCache.get(-572730255);
                        if (method == null) {
                            int first = 3188 - (ViewConfiguration.getScrollBarSize() >> 8);
                            int second = 43 - ExpandableListView.getPackedPositionChild(0L);
                            char tag = (char) (TextUtils.indexOf("", '0', 0, 0) + 9569);
                            byte nameLength = (byte) 2;
                            byte nameOffset = (byte) (nameLength - 2);
                            method = MethodCache.resolve(first, second, tag, 924680267, false,
                                    decodeText(nameLength, nameOffset, (byte) nameOffset),
                                    new Class[]{intType});
                        }
                        raw = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable error) {
                        failure = error;
                        break;
                    }
                    long indexValue = position;
                    long seedValue = seed;
                    long scrambled;
                    try {
                        // Arguments go in the order raw value, position, seed and key, matching
                        // the resolved parameter types long, long, long, int.
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = seedValue;
                        args[1] = indexValue;
                        args[0] = raw;
                        Object method = MethodCache.get(1318105616);
                        if (method == null) {
                            float friction = ViewConfiguration.getScrollFriction();
                            int first = 4119 - (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1);
                            int second = 46 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                            char tag = (char) (View.resolveSizeAndState(0, 0, 0) + 19123);
                            byte nameLength = (byte) 0;
                            byte nameOffset = (byte) nameLength;
                            method = MethodCache.resolve(first, second, tag, -1538136534, false,
                                    decodeText(nameLength, nameOffset, (byte) nameOffset),
                                    new Class[]{longType, longType, longType, intType});
                        }
                        scrambled = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable error) {
                        failure = error;
                        break;
                    }
                    // Stored per position so the second pass can narrow it after every position
                    // has been computed.
                    decoded[position] = scrambled;
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = MethodCache.get(1429364011);
                        if (method == null) {
                            int first = 4041 - (android.os.Process.myTid() >> 22);
                            int second = 77 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                            char tag = (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 52131);
                            byte nameLength = (byte) keyBytesB.length;
                            byte nameOffset = (byte) (nameLength - 3);
                            method = MethodCache.resolve(first, second, tag, -1074591471, false,
                                    decodeText(nameLength, nameOffset, (byte) nameOffset),
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, args);
                        // Continues with the next position; if the increment call throws, control
                        // falls through to the break that ends the outer loop.
                        continue;
                    } catch (Throwable error) {
                        failure = error;
                    }
                } else {
                    char source = chars[offset + position];
                    long raw;
                    try {
                        Object[] args = {(int) source};
                        Object method = MethodCache.get(-572730255);
                        if (method == null) {
                            int first = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 3188;
                            int second = 44 - View.MeasureSpec.makeMeasureSpec(0, 0);
                            char tag = (char) ((ViewConfiguration.getTapTimeout() >> 16) + 9568);
                            byte nameLength = (byte) 2;
                            byte nameOffset = (byte) (nameLength - 2);
                            method = MethodCache.resolve(first, second, tag, 924680267, false,
                                    decodeText(nameLength, nameOffset, (byte) nameOffset),
                                    new Class[]{intType});
                        }
                        raw = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable error) {
                        failure = error;
                        break;
                    }
                    long indexValue = position;
                    long seedValue = seed;
                    long scrambled;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = seedValue;
                        args[1] = indexValue;
                        args[0] = raw;
                        Object method = MethodCache.get(1318105616);
                        if (method == null) {
                            int first = 4118 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                            int second = 45 - TextUtils.lastIndexOf("", '0', 0);
                            char tag = (char) ((ViewConfiguration.getTapTimeout() >> 16) + 19123);
                            byte nameLength = (byte) 0;
                            byte nameOffset = (byte) nameLength;
                            method = MethodCache.resolve(first, second, tag, -1538136534, false,
                                    decodeText(nameLength, nameOffset, (byte) nameOffset),
                                    new Class[]{longType, longType, longType, intType});
                        }
                        scrambled = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable error) {
                        failure = error;
                        break;
                    }
                    decoded[position] = scrambled;
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = MethodCache.get(1429364011);
                        if (method == null) {
                            int first = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 4041;
                            int second = 77 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                            char tag = (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 52131);
                            byte nameLength = (byte) keyBytesB.length;
                            byte nameOffset = (byte) (nameLength - 3);
                            method = MethodCache.resolve(first, second, tag, -1074591471, false,
                                    decodeText(nameLength, nameOffset, (byte) nameOffset),
                                    new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable error) {
                        failure = error;
                    }
                }
                break;
            }
            // Method.invoke wraps an exception thrown by the target in InvocationTargetException,
            // so the cause is rethrown when present to surface the original error.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // Lets checked throwables leave a method that declares no throws clause.
            throw rethrow(thrown);
        }
    }

    // Packs both values into one long and forwards it reflectively through ReflectiveHooks.
    public static void apply(long low, long high) {
        try {
            // Advances the shared counters mod 128 before any reflective work.
            counterB = (counterA + 81) % 128;
            // Shift binds tighter than XOR, so this is low ^ (high << 32). For example, low 5 and
            // high 1 give 0x100000005; a negative low sign-extends, so low -1 and high 1 give
            // 0xFFFFFFFEFFFFFFFF.
            long packed = low ^ high << 32;
            // Reads a static field, so the receiver is null.
            Object target = ReflectiveHooks.class.getField("getMediaSet").get(null);
            counterA = (counterB + 65) % 128;
            Throwable failure;
            call: {
                Class<Integer> intType;
                try {
                    // The single int argument 906 is passed to a method whose name decodeIndexed
                    // builds from keyBytesA[4].
                    Object[] args = {906};
                    byte lengthKey = (byte) (keyBytesA[4] - 1);
                    byte offsetKey = (byte) lengthKey;
                    Object[] name = new Object[1];
                    decodeIndexed(lengthKey, offsetKey, (byte) offsetKey, name);
                    String methodName = (String) name[0];
                    Class[] parameterTypes = new Class[1];
                    intType = int.class;
                    parameterTypes[0] = intType;
                    // getMethod finds only public methods, inherited ones included; setAccessible
                    // then skips the access check on invoke.
                    Method method = ReflectiveHooks.class.getMethod(methodName, parameterTypes);
                    method.setAccessible(true);
                    method.invoke(target, args);
                } catch (Throwable error) {
                    failure = error;
                    // Leaving the labelled block skips the boxing and forwarding step and goes
                    // straight to the failure handling below.
                    break call;
                }
                // The field is read again rather than reusing target, so a change made by the
                // previous call is picked up.
                Object instance = ReflectiveHooks.class.getField("getMediaSet").get(null);
                try {
                    Object[] args = {packed};
                    long threadTime = SystemClock.currentThreadTimeMillis();
                    // SystemClock.currentThreadTimeMillis returns the calling thread's
                    // non-negative CPU time, so the sign term is 1 and nameLength is 7; the same
                    // term makes nameOffset 0.
                    int nameLength = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 6;
                    char nameKey = (char) (4122 - (ViewConfiguration.getTouchSlop() >> 8));
                    long laterThreadTime = SystemClock.currentThreadTimeMillis();
                    int nameOffset = 1 - (laterThreadTime < -1L ? -1 : laterThreadTime == -1L ? 0 : 1);
                    Object[] name = new Object[1];
                    decodeChars(nameLength, nameKey, nameOffset, name);
                    String methodName = ((String) name[0]).intern();
                    Class[] parameterTypes = {long.class};
                    // The Long method is static and takes one long; its boxed result becomes the
                    // Long argument of the forwarded call.
                    Method method = Long.class.getMethod(methodName, parameterTypes);
                    method.setAccessible(true);
                    Object boxed = method.invoke(null, args);
                    // The six values match forwardTypes in order; the Integer values unbox to the
                    // int parameters.
                    Object[] forwardArgs = new Object[6];
                    forwardArgs[5] = null;
                    forwardArgs[4] = 4;
                    forwardArgs[3] = Boolean.FALSE;
                    forwardArgs[2] = boxed;
                    forwardArgs[1] = 206;
                    forwardArgs[0] = instance;
                    // View.getDefaultSize(0, 0) returns 0, so forwardLength is 24; lastIndexOf on
                    // an empty string returns -1, so forwardOffset is 7.
                    int forwardLength = View.getDefaultSize(0, 0) + 24;
                    // Addition binds before the shift; a thread priority in -20..19 gives a sum of
                    // 0..39, which shifts right by 6 to 0.
                    char forwardKey = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
                    int forwardOffset = 6 - TextUtils.lastIndexOf("", '0', 0);
                    Object[] forwardName = new Object[1];
                    decodeChars(forwardLength, forwardKey, forwardOffset, forwardName);
                    String forwardMethodName = ((String) forwardName[0]).intern();
                    Class<Boolean> booleanType = boolean.class;
                    // getMethod needs an exact match of these parameter types, so the list must
                    // stay in step with forwardArgs.
                    Class[] forwardTypes = {ReflectiveHooks.class, intType, Long.class, booleanType, intType, Object.class};
                    Method forward = ReflectiveHooks.class.getMethod(forwardMethodName, forwardTypes);
                    forward.setAccessible(true);
                    forward.invoke(null, forwardArgs);
                    // Success returns here, so the failure handling below runs only after a caught
                    // error.
                    return;
                } catch (Throwable error) {
                    failure = error;
                }
            }
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final int getCode() {
        // Advances the shared counters mod 128 on each read of the code.
        int next = counterB = (counterA + 9) % 128;
        int code = this.code;
        int probe = next + 69;
        counterA = probe % 128;
        if (probe % 2 != 0) {
            throw null;
        }
        return code;
    }

    /**
     * Returns the value given at construction, which may be null.
     */
    public final Long getDebugInfo() {
        int probe = counterB + 101;
        counterA = probe % 128;
        if (probe % 2 != 0) {
            Long debugInfo = this.debugInfo;
            int trap = 26 / 0;
            return debugInfo;
        }
        return this.debugInfo;
    }

    // Builds a string by repeatedly subtracting entries of keyBytesB from a running value.
    private static String decodeText(short base, int start, byte count) {
        // source starts at start * 4 + 3, and the result has count * 3 + 1 bytes. For example,
        // start 1 and count 1 give source 7 and four output bytes, with last index 3.
        int source = start * 4 + 3;
        int last = count * 3;
        byte[] table = keyBytesB;
        int value = 101 - base;
        byte[] result = new byte[last + 1];
        fill: {
            int delta;
            int next;
            // Without a table, the first byte is written inside the loop after subtracting last
            // from the starting value.
            if (table == null) {
                delta = last;
                next = 0;
            } else {
                int current = 0;
                result[current] = (byte) value;
                next = current + 1;
                // A count of zero yields a single byte, 101 - base, without reading the table.
                if (current == last) {
                    break fill;
                }
                delta = table[source];
            }
            while (true) {
                source++;
                // Each later byte is the previous value minus the table entry read on the step
                // before.
                value += -delta;
                int current = next;
                result[current] = (byte) value;
                next = current + 1;
                if (current == last) {
                    break;
                }
                delta = table[source];
            }
        }
        // This deprecated String constructor builds each char from high byte 0 and the byte's
        // unsigned low 8 bits, so a byte -1 becomes char 255.
        return new String(result, 0);
    }

    // Builds a string into out[0] by adding entries of keyBytesB's sibling table keyBytesA to a running value.
    private static void decodeIndexed(byte lengthKey, byte offsetKey, int base, Object[] out) {
        byte[] table = keyBytesA;
        // The result has 11 - 3 * lengthKey bytes; for example, lengthKey 2 gives 5 bytes, with
        // last index 4.
        int value = base * 2 + 103;
        int source = 4 - offsetKey * 2;
        int scaled = lengthKey * 3;
        byte[] result = new byte[11 - scaled];
        int last = 10 - scaled;
        int position;
        // Without a table, the starting value is shifted by last - 3 and the read position moves
        // ahead by one.
        if (table == null) {
            position = 0;
            value = last + value - 3;
            source++;
        } else {
            position = 0;
        }
        while (true) {
            result[position] = (byte) value;
            if (position == last) {
                out[0] = new String(result, 0);
                return;
            }
            position++;
            // Each next byte is the previous value plus the table entry minus 3, and only the low
            // 8 bits are kept when stored.
            value = value + table[source] - 3;
            source++;
        }
    }

    /**
     * Replaces the table and key; calling it after class load resets the state that decodeIndexed
     * and apply read.
     */
    public static void initKeysA() {
        keyBytesA = new byte[]{};
        keyA = 204;
    }

    /**
     * Replaces the table and key; calling it after class load resets the state that decodeText and
     * decodeChars read.
     */
    public static void initKeysB() {
        keyBytesB = new byte[]{};
        keyB = 117;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable propagates unchanged; the
        // RuntimeException return type lets callers write throw rethrow(...) and satisfy the
        // compiler.
        throw (T) thrown;
    }
}
