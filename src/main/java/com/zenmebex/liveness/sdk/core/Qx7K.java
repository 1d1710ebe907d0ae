/*
 * Loads a native library whose name is built during class initialization, and declares static
 * native methods backed by it. The static block sets keyBytes through initKeys before
 * decodeLibName reads it, then hands the resulting name to System.loadLibrary. Because of that,
 * the natives are linked before any of them can be called.
 */
package com.zenmebex.liveness.sdk.core;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;

@Keep
public final class Qx7K {
    private static byte[] keyBytes = null;
    private static int keyIndex = 0;
    private static Qx7K INSTANCE;
    static {
        initKeys();
        Object[] out = new Object[1];
        INSTANCE = new Qx7K();
        byte seed = 0;
        decodeLibName(seed, (byte) seed, (byte) seed, out);
        System.loadLibrary((String) out[0]);
    }
    private Qx7K() {
    }

    public static final native void p2zR();

    public static final native ByteBuffer pS5a(int size);

    public static final native ByteBuffer pS5b(int size);

    public static final native ByteBuffer pS5c(int size);

    public static final native ByteBuffer pS5d(int size);

    public static final native byte[] rA9o(byte[] input);

    public static final native int hD8c(int index, ByteBuffer buffer, int offset, int length);

    public static final native int nY6q(int index, ByteBuffer buffer, int offset, int length);

    public static final native int jL3w(int index, ByteBuffer buffer, int offset, int length);

    public static final native int gK5e(int index, ByteBuffer buffer, int offset, int length);

    public static final native int tW4u();

    public static final native int xZ1f();

    public static final native int bM7a();

    public static final native byte[] cN2y();

    public static final native String sB6i();

    /**
     * The output holds 2 * lengthSeed + 5 bytes, and key bytes are read from index 4 - 2 *
     * offsetSeed onward. The first byte comes from valueSeed; each later byte is the previous byte
     * minus the current key byte minus one. With all seeds 0, as in the static block, it builds 5
     * bytes and reads from index 4.
     */
    private static void decodeLibName(int offsetSeed, byte valueSeed, int lengthSeed, Object[] out) {
        int index = 4 - (offsetSeed * 2);
        int value = (valueSeed * 3) + 111;
        int doubledLength = lengthSeed * 2;
        byte[] keyBytes = Qx7K.keyBytes;
        byte[] result = new byte[doubledLength + 5];
        int last = doubledLength + 4;
        decode: {
            int delta;
            int pos;
            // Without key bytes, the first subtraction uses last in place of a key byte, and
            // writing starts at position 0.
            if (keyBytes == null) {
                delta = last;
                pos = -1;
            } else {
                pos = 0;
                result[pos] = (byte) value;
                if (pos == last) {
                    break decode;
                }
                delta = keyBytes[index];
            }
            while (true) {
                value = (value + (-delta)) - 1;
                index++;
                pos++;
                result[pos] = (byte) value;
                if (pos == last) {
                    break;
                }
                delta = keyBytes[index];
            }
        }
        // This constructor sets each char's high byte to 0, so each byte maps to one char in the
        // range 0 to 255.
        out[0] = new String(result, 0);
    }

    public static void initKeys() {
        keyBytes = new byte[]{};
        keyIndex = 6;
    }
}
