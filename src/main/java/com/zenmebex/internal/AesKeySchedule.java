/*
 * Builds the AES S-box, its inverse, four decryption column tables and the round constants once in
 * the static initializer, then uses them to turn a 16-byte key into an AES-128 decryption key
 * schedule. createDecryptKey runs the forward expansion and then rewrites it for the equivalent
 * inverse cipher: round keys come out in reverse order, with InvMixColumns applied to the middle
 * rounds. The static tables are filled before any method can run.
 */
package com.zenmebex.internal;

/** AES lookup tables and key schedule. */
public final class AesKeySchedule {
    private static byte[] sbox = new byte[256];
    static final byte[] invSbox = new byte[256];

    /**
     * TE1 to TE3 hold TE0's word rotated right by 8, 16 and 24 bits, so a single lookup per byte
     * position replaces the byte shuffling.
     */
    static final int[] TE0 = new int[256];
    static final int[] TE1 = new int[256];
    private static int[] rcon = new int[10];

    static final int[] TE2 = new int[256];
    static final int[] TE3 = new int[256];

    /**
     * Rotates the low 8 bits left; bits pushed above bit 7 stay in the int and are dropped only by
     * the caller's byte cast.
     */
    private static int rotateLeft(byte bits, int shift) {
        int tmp = bits & 0xff;
        return (tmp >> (8 - shift)) | (tmp << shift);
    }

    /**
     * Produces (t + 1) * 4 big-endian words; t must not exceed 10, because each later group of
     * four words uses one of the 10 rcon entries. For t = 10 this gives 44 words.
     */
    private static int[] expandKey(byte[] key, int t) {
        if (key.length != 128/8)
            throw new IllegalArgumentException();

        int[] rk = new int[(t + 1) * 4];
        int rcon_index = 0;
        int temp, i = 0, r, t4 = 0;

        for (r = 0; r < 4; r++) {
            rk[r] = ((int) (key[t4++]) << 24) |
                    ((key[t4++] & 0xff) << 16) |
                    ((key[t4++] & 0xff) << 8) |
                    ((key[t4++] & 0xff));
        }

        while (r < rk.length) {
            temp = rk[r - 1];
            // i counts the words left before the next RotWord/SubWord step; starting at 0 makes
            // word 4 the first one transformed, and then every fourth word.
            if (i == 0) {
                temp = (sbox[(temp >>> 16) & 0xff] << 24) |
                        ((sbox[(temp >>> 8) & 0xff] & 0xff) << 16) |
                        ((sbox[(temp) & 0xff] & 0xff) << 8) |
                        (sbox[(temp >>> 24)] & 0xff);
                temp ^= rcon[rcon_index++];

                i = 4;
            }
            rk[r] = temp ^ rk[r - 4];
            r++;
            i--;
        }
        return rk;
    }

    /**
     * Throws IllegalArgumentException unless key is 16 bytes.
     */
    public static int[] createDecryptKey(byte[] key, int t) {
        return invertKey(key, expandKey(key, t), t);
    }

    /**
     * q walks through the powers of 3 in GF(2^8) while p walks through the matching powers of 3's
     * inverse, so p stays the inverse of q; the affine transform of p becomes sbox[q]. The loop
     * ends after 255 steps, when q returns to 1.
     */
    private static void buildSbox() {
        byte p = 1, q = 1;
        int xformed;
        do {
            q = (byte) (((q << 1) ^ q) ^ (((q & 0x80) != 0) ? 0x1b : 0));

            // These three steps, together with the 0x09 correction, divide p by 3.
            p = (byte) (p ^ (p << 1));
            p = (byte) (p ^ (p << 2));
            p = (byte) (p ^ (p << 4));

            p ^= (byte) ((p & 0x80) != 0 ? 0x09 : 0);

            xformed = p ^ 0x63 ^ rotateLeft(p, 1) ^
                    rotateLeft(p, 2) ^
                    rotateLeft(p, 3) ^
                    rotateLeft(p, 4);

            sbox[q & 0xff] = (byte) xformed;
        } while (q != 1);

        // Zero has no inverse and is never a power of 3, so its entry is set directly.
        sbox[0] = (byte) 0x63;
    }

    public static byte[][] splitInt(int o) {
        byte[][] full = new byte[4][];
        for (int i = 0; i < full.length; i++) {
            int part = o >>> i * 8;
            full[i] = new byte[]{};
        }
        return full;
    }

    /**
     * Stores successive powers of 2 in the top byte; with poly 0x11b the sequence runs 1, 2, 4 up
     * to 0x80, then 0x1b and 0x36.
     */
    private static void buildRcon(int poly) {
        int x = 1, t;
        rcon[0] = (int) x << 24;
        for (int i = 1; i < 10; i++) {
            t = x << 1;

            if (t >= 256) {
                t ^= poly;
            }
            rcon[i] = t << 24;
            x = t;
        }
    }

    static {
        buildSbox();

        // The TE tables are stored at s1 = sbox[i], so a later lookup through sbox undoes SubBytes
        // and gives the InvMixColumns column of the original byte.
        for (int i = 0; i < 256; i++) {

            int s1 = sbox[i] & 0xff;


            invSbox[s1] = (byte) i;

            // a, b and c are 2i, 4i and 8i, each reduced by 0x11b when it overflows; t is 9i.
            int a = (i << 1);
            if (a >= 256) a = a ^ 0x11b;
            int b = a << 1;
            if (b >= 256) b = b ^ 0x11b;
            int c = b << 1;
            if (c >= 256) c = c ^ 0x11b;
            int t = c ^ i;
            // Column of {0e, 09, 0d, 0b} multiples of i
            int mix = (a ^ (b ^ c)) << 24 | t << 16 | (t ^ b) << 8 | t ^ a;
            TE0[s1] = mix;
            TE1[s1] = mix >>> 8 | mix << 24;
            TE2[s1] = mix >>> 16 | mix << 16;
            TE3[s1] = mix << 8 | mix >>> 24;
        }
        buildRcon(283);
    }

    /**
     * For t = 10 the loop covers r = 36 down to 4, which is nine rounds of four words, so offset
     * ends at 44, the length of drk.
     */
    private static int[] invertKey(byte[] key, int[] erk, int t) {
        if (key.length != 128/8)
            throw new IllegalArgumentException();

        int[] drk = new int[(t + 1) * 4];

        drk[0] = erk[4 * t];
        drk[1] = erk[4 * t + 1];
        drk[2] = erk[4 * t + 2];
        drk[3] = erk[4 * t + 3];

        int offset = 4;

        for (int r = 4 * (t - 1); r > 0; r -= 4) {
            drk[offset++] =
                    (TE0[sbox[(erk[r] >>> 24)] & 0xff] ^ TE1[sbox[(erk[r] >>> 16) & 0xff] & 0xff]
                            ^ TE2[sbox[(erk[r] >>> 8) & 0xff] & 0xff] ^ TE3[sbox[erk[r] & 0xff] & 0xff]);
            drk[offset++] =
                    (TE0[sbox[(erk[r + 1] >>> 24)] & 0xff] ^ TE1[sbox[(erk[r + 1] >>> 16) & 0xff] & 0xff]
                            ^ TE2[sbox[(erk[r + 1] >>> 8) & 0xff] & 0xff] ^ TE3[sbox[erk[r + 1] & 0xff] & 0xff]);
            drk[offset++] =
                    (TE0[sbox[(erk[r + 2] >>> 24)] & 0xff] ^ TE1[sbox[(erk[r + 2] >>> 16) & 0xff] & 0xff]
                            ^ TE2[sbox[(erk[r + 2] >>> 8) & 0xff] & 0xff] ^ TE3[sbox[erk[r + 2] & 0xff] & 0xff]);
            drk[offset++] =
                    (TE0[sbox[(erk[r + 3] >>> 24)] & 0xff] ^ TE1[sbox[(erk[r + 3] >>> 16) & 0xff] & 0xff]
                            ^ TE2[sbox[(erk[r + 3] >>> 8) & 0xff] & 0xff] ^ TE3[sbox[erk[r + 3] & 0xff] & 0xff]);
        }

        drk[offset++] = erk[0];
        drk[offset++] = erk[1];
        drk[offset++] = erk[2];
        drk[offset++] = erk[3];

        return drk;
    }
}
