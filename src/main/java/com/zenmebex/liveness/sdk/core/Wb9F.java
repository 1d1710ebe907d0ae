/*
 * Declares static native methods, some taking or returning ByteBuffer, byte arrays or TensorFlow
 * Lite Interpreter objects. Their library is loaded only when loadNative is called, not during
 * class initialization, so loadNative must run before any native call can link. The static block
 * runs initKeys first, which sets keyBytes before loadNative derives a seed from it and
 * decodeLibName builds the library name.
 */
package com.zenmebex.liveness.sdk.core;

import android.content.res.AssetManager;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;

import org.tensorflow.lite.Interpreter;

@Keep
public final class Wb9F {
    private static byte[] keyBytes = null;
    private static int keyIndex = 0;

    public static final Wb9F INSTANCE;

    static {
        initKeys();
        INSTANCE = new Wb9F();
    }

    private Wb9F() {
    }

    public static void loadNative() {
        Object[] out = new Object[1];
        // The single seed, keyBytes[1] + 1, is passed for all three parameters, so the name's
        // length, its first byte and the key offset all follow from that one byte.
        byte seed = (byte) (keyBytes[1] + 1);
        byte seedCopy = (byte) seed;
        decodeLibName(seed, seedCopy, (byte) seedCopy, out);
        System.loadLibrary((String) out[0]);
    }

    public static final native byte[] a1Vk(byte[] inputBytes, int inputSize);

    public static final native boolean q9Sj(byte[] data, int first, int second, int third, ByteBuffer buffer, int fourth, int fifth, int sixth, int seventh);

    public static final native Interpreter e2Mw(AssetManager assetManager, String path);

    public static final native Interpreter f5Bg(AssetManager assetManager, String path);

    public static final native boolean d7Xr(byte[] first, byte[] second, int width, int height, int format);

    public static final native boolean o6Tq(byte[] first, byte[] second, byte[] third);

    public static final native String p4Ru();

    public static final native String t8Zi();

    public static final native boolean u4Hp(ByteBuffer buffer, int first, int second, int third, int fourth, int fifth, int sixth, byte[] data, int seventh, int eighth, int ninth);

    public static final native boolean y3Lm(ByteBuffer buffer, int first, byte[] data, int second, int third);

    public static final native byte[] z8Cn(byte[] inputBytes, int inputSize);

    public static final native boolean s0Yh(String value);

    /**
     * The output is 9 - 4 * lengthSeed bytes. Because index grows before each read, key bytes are
     * read from one past 3 - 2 * offsetSeed. The first byte comes from valueSeed; each later byte
     * is the previous byte plus the key byte minus 4. With all seeds 0 this gives 9 bytes and
     * reads keyBytes[4] onward.
     */
    private static void decodeLibName(short valueSeed, int lengthSeed, int offsetSeed, Object[] out) {
        int lengthShift = lengthSeed * 4;
        int index = 3 - (offsetSeed * 2);
        int value = (valueSeed * 4) + 111;
        byte[] keyBytes = Wb9F.keyBytes;
        byte[] result = new byte[9 - lengthShift];
        int last = 8 - lengthShift;
        int pos = 0;
        // Without key bytes, the first byte comes from index and last instead of valueSeed.
        if (keyBytes == null) {
            value = index + last - 4;
        }
        while (true) {
            result[pos] = (byte) value;
            index++;
            if (pos == last) {
                // Built with high byte 0, so each byte maps to one char, as in Qx7K.
                out[0] = new String(result, 0);
                return;
            } else {
                pos++;
                value = value + keyBytes[index] - 4;
            }
        }
    }

    public static void initKeys() {
        keyBytes = new byte[]{};
        keyIndex = 232;
    }
}
