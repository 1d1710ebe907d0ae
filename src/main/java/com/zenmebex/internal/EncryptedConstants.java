/*
 * Decodes four string constants once, in the static initializer, and keeps them in private fields.
 * decryptString passes the input through DecodeState.decode with a key derived from longKey. It
 * then replaces each character after the first four with the result of a method looked up or
 * resolved through ReflectionCache, and advances DecodeState through a second reflective call.
 * initKey and initLongKey run first in the static block because decoding reads nameTable, seed and
 * longKey.
 */
package com.zenmebex.internal;

import android.graphics.Color;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

// Holds string constants that are decoded when the class is loaded
public final class EncryptedConstants {

    private static int decryptCounter;
    private static int decryptState;
    private static byte[] nameTable = null;
    private static int seed;
    private static long longKey;
    private static int initCounter;
    private static int initState;
    private static String firstString;
    private static String secondString;
    private static String thirdString;
    private static String fourthString;

    public static void initKey() {
        // nameTable is an empty array, not null, so decodeChars takes the branch that reads from
        // it after the first character.
        nameTable  = new byte[] {};
        seed  = 221;

    }

    // Builds the name of a reflectively resolved method from nameTable
    private static String decodeChars(short first, byte second, short length) {
        byte[] table = nameTable;
        // Builds length*2+1 bytes: the first byte is 100 - first*3, and each later byte subtracts
        // table[index] from the running value, with index starting at 4 - second*2.
        int index = 4 - second * 2;
        int value = 100 - first * 3;
        int end = length * 2;
        byte[] out = new byte[end + 1];
        int pos;
        if (table == null) {
            value += -index;
            index++;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            // With length 0, end is 0, so the single starting byte is returned without touching
            // the table; String(byte[], 0) gives each char a zero high byte.
            if (pos == end) {
                return new String(out, 0);
            }
            pos++;
            value += -table[index];
            index++;
        }
    }

    public static void initLongKey() {
        longKey  = 4707168696545051990L;
    }

    static {
        // seed is zeroed and then set again by initKey, so decodeChars sees the value from
        // initKey.
        seed = 0;
        initKey();
        decryptCounter = 0;
        decryptState = 1;
        initCounter = 0;
        initState = 1;
        initLongKey();
        Object[] out1 = new Object[1];
        // Each constant is decoded into a one-element holder array and then interned, so equal
        // strings share one instance.
        decryptString("", View.getDefaultSize(0, 0), out1);
        firstString = ((String) out1[0]).intern();
        Object[] out2 = new Object[1];
        decryptString("", Color.green(0), out2);
        secondString = ((String) out2[0]).intern();
        Object[] out3 = new Object[1];
        decryptString("", Color.blue(0), out3);
        thirdString = ((String) out3[0]).intern();
        Object[] out4 = new Object[1];
        decryptString("", ViewConfiguration.getPressedStateDuration() >> 16, out4);
        fourthString = ((String) out4[0]).intern();
        enabled = true;
        initCounter = (initState + 105) % 128;
    }

    /**
     * This is a blank final assigned in the static block above; Java allows that forward reference
     * because it is a plain assignment, not a read.
     */
    public static final Boolean enabled;

    // Decodes an obfuscated string; the result is stored in out[0]
    private static void decryptString(String str, int seedValue,
                                      Object[] out) {
        try {
            int state = (decryptState + 55) % 128;
            decryptCounter = state;
            Object source;
            if (str != null) {
                state += 19;
                decryptState = state % 128;
                if (state % 2 == 0) {
                    str.toCharArray();
                    throw null;
                }
                source = str.toCharArray();
            } else {
                // A null str is passed on as null to DecodeState.decode.
                source = str;
            }
            char[] input = (char[]) source;
            DecodeState decodeState = new DecodeState();
            char[] chars = DecodeState.decode(longKey ^ 0xece45d975dedad32L, input, seedValue);
            // The first four decoded chars act as a key: each later char is XORed with chars[index
            // % 4], and the four are dropped from the result at the end.
            decodeState.index = 4;
            while (true) {
                int index = decodeState.index;
                if (index >= chars.length) {
                    break;
                }
                int position = decodeState.position = index - 4;
                long value = chars[index] ^ chars[index % 4];
                long offset = position;
                long key = longKey;
                Throwable failure;
                invoke: {
                    char decoded;
                    try {
                        Object[] args = new Object[3];
                        args[2] = key;
                        args[1] = offset;
                        args[0] = value;
                        // The method is cached under a fixed id and is resolved only on a miss,
                        // with three long parameters for the value, the offset and the key.
                        Object method = ReflectionCache.lookup(408957760);
                        if (method == null) {
                            int first = Color.blue(0) + 3402;
                            long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                            int second = 42 - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1);
                            char third = (char) (View.combineMeasuredStates(0, 0) + 47621);
                            byte nameSeed = (byte) (3 & seed);
                            byte nameLength = (byte) (nameSeed - 1);
                            Class<?>[] clsArr = new Class[3];
                            clsArr[0] = long.class;
                            clsArr[1] = long.class;
                            clsArr[2] = long.class;
                            method = ReflectionCache.resolve(first, second, third, -224303238, false, decodeChars(nameSeed, nameLength, (byte) nameLength), clsArr);
                        }
                        // Receives the XORed value, the position relative to the start of the text
                        // and longKey, and returns the replacement char.
                        decoded = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break invoke;
                    }
                    chars[index] = decoded;
                    try {
                        Object[] args = new Object[2];
                        args[1] = decodeState;
                        args[0] = decodeState;
                        // Nothing else in this loop changes decodeState.index, so the loop ends
                        // only once this call moves it to or past chars.length.
                        Object method = ReflectionCache.lookup(359448991);
                        if (method == null) {
                            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                            int first = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 4204;
                            method = ReflectionCache.resolve(first, Color.alpha(0) + 37, (char) Color.red(0), -5401179, false, decodeChars((byte) 0, (byte) 0, (byte) 0), new Class[]{Object.class, Object.class});
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable e) {
                        failure = e;
                    }
                }
                // A reflective failure arrives wrapped as InvocationTargetException, so its cause
                // is rethrown and callers see the underlying exception.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            out[0] = new String(chars, 4, chars.length - 4);
        } catch (Throwable thrown) {
            // sneakyThrow lets checked exceptions leave this method undeclared; thrown from the
            // static initializer, they surface as an ExceptionInInitializerError.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown as it is; the RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }


}
