/*
 * Decrypts a byte stream in 8-byte blocks using TEA-style Feistel rounds, chained CBC-style when
 * mode is 3. ensureBlock pulls each block from the buffered source, keeps a one-byte lookahead to
 * detect the final block, and deciphers the block with cipherBlock. It then sets how many bytes
 * are readable, and read and available serve bytes from that block. Key words are fixed once in
 * the constructor through setKey.
 */
package com.zenmebex.internal;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecryptingInputStream extends FilterInputStream {
    private int blockIndex;
    private byte[] block;
    private byte[] iv;
    private byte[] previousBlock;
    private int mixA;
    private int mixB;
    private int keyHigh;
    private int keyLow;
    private int blockPos;
    /**
     * One-byte lookahead: Integer.MAX_VALUE means nothing read yet, and a negative value means the
     * source has ended, which marks the current block as the last.
     */
    private int pendingByte;
    private int mode;
    private int rounds;
    private int blockLength;
    /**
     * Within each cycle of feedbackPeriod blocks only the first feedbackSize are deciphered; equal
     * values, as the public constructor passes, decipher every block.
     */
    private final int feedbackSize;
    private final int feedbackPeriod;
    /**
     * 2^15 times (sqrt 5 - 1) truncates to 40503 (0x9E37), which wraps to -25033 when stored in a
     * short.
     */
    private static final short delta = (short)(Math.pow(2.0, 15.0) * (Math.sqrt(5.0) - 1.0));
    public DecryptingInputStream(InputStream in, int[] cipherKey, int keyTweak, byte[] iv, int rounds, int blockCipher) {
        this(in, cipherKey, keyTweak, iv, rounds, blockCipher, 100, 100);
    }

    private DecryptingInputStream(
            InputStream in,
            int[] cipherKey,
            int keyTweak,
            byte[] iv,
            int rounds,
            int blockCipher,
            int feedbackSize,
            int feedbackPeriod) {
        super(new BufferedInputStream(in, 0x1000));
        this.pendingByte = Integer.MAX_VALUE;
        this.blockPos = 8;
        this.blockLength = 8;
        this.block = new byte[8];
        this.previousBlock = new byte[8];
        this.iv = new byte[8];
        this.blockIndex = 1;
        // Rounds are clamped to 5..16, so 3 becomes 5 and 20 becomes 16.
        this.rounds = Math.min(Math.max(rounds, 5), 16);
        this.mode = blockCipher;
        // Only mode 3 uses the IV, and then iv must hold at least 8 bytes.
        if (blockCipher == 3) System.arraycopy(iv, 0, this.iv, 0, 8);

        long value = ((long)cipherKey[0] & 0xffffffffL) << 32;
        value |= ((long)cipherKey[1] & 0xffffffffL);
        this.setKey(value, keyTweak);

        this.feedbackSize = feedbackSize;
        this.feedbackPeriod = feedbackPeriod;
    }
    @Override
    public int read(byte[] buffer, int offset, int len) throws IOException {
        int to = offset + len;
        int target = offset;
        while (target < to) {
            int currentByte = this.ensureBlock();
            if (this.blockPos >= currentByte) {
                if (target == offset) return -1;
                return len - (to - target);
            }
            buffer[target++] = this.block[this.blockPos++];
        }
        return len;
    }
    private void setKey(long key, int keyTweak) {
        // A zero tweak falls back to deriving the four key words from the key and delta alone.
        if (keyTweak == 0) {
            this.setKey(key);
            return;
        }
        int low = (int)key;
        this.keyLow = low;
        this.mixA = low * keyTweak;
        this.keyHigh = keyTweak ^ low;
        this.mixB = (int)(key >> 32);
    }


    private int ensureBlock() throws IOException {
        if (this.pendingByte == Integer.MAX_VALUE) {
            this.pendingByte = in.read();
        }
        // A new block is assembled only once all 8 bytes of the previous one are consumed; its
        // first byte is the lookahead, so an empty source or a short final block throws
        // IllegalStateException.
        if(this.blockPos == 8) {
            this.block[0] = (byte)this.pendingByte;
            if(this.pendingByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int bytes = 1;
            do {
                int read = in.read(this.block, bytes, 8 - bytes);
                if(read <= 0) {
                    break;
                }
                bytes += read;
            } while (bytes < 8);
            if(bytes < 8) {
                throw new IllegalStateException("unexpected block size");
            } else {
                if (this.feedbackSize == this.feedbackPeriod) {
                    this.cipherBlock();
                } else {
                    // With feedbackSize 2 and feedbackPeriod 5, blocks 1 and 2 of each five are
                    // deciphered and blocks 3 to 5 pass through unchanged.
                    if (this.blockIndex <= this.feedbackSize) {
                        this.cipherBlock();
                    }
                    this.advanceBlock();
                }

                int b = in.read();
                this.pendingByte = b;
                this.blockPos = 0;
                // With no following byte this is the last block, and its last byte is the pad
                // count: a value of 3 leaves 5 readable bytes.
                this.blockLength = b < 0?8 - (this.block[7] & 255):8;
            }
        }
        return this.blockLength;
    }

    private void advanceBlock() {
        if(this.blockIndex < this.feedbackPeriod) {
            this.blockIndex++;
        } else {
            this.blockIndex = 1;
        }

    }

    private void xorIv() {
        for(int j = 0; j < 8; ++j) {
            this.block[j] = (byte)(this.block[j] ^ this.iv[j]);
        }

    }

    private void setKey(long key) {
        this.keyLow = (int)key;
        long b = key >> 3;
        this.mixA = (int)((long)delta * b >> 32);
        this.keyHigh = (int)(key >> 32);
        this.mixB = (int)(b + (long)delta);
    }

    // Decrypts the current 8-byte block in place; in mode 3 the result is chained with the previous encrypted block.
    private void cipherBlock() {
        if(this.mode == 3) {
            System.arraycopy(this.block, 0, this.previousBlock, 0, this.block.length);
        }

        // Each half is packed big-endian from four bytes, masking away sign extension.
        int a = (this.block[0] << 24 & -16777216) + (this.block[1] << 16 & 16711680) + (this.block[2] << 8 & '\uff00') + (this.block[3] & 255);
        int b = (this.block[4] << 24 & -16777216) + (this.block[5] << 16 & 16711680) + (this.block[6] << 8 & '\uff00') + (this.block[7] & 255);

        for(int offset = 0; offset < this.rounds; ++offset) {
            // Addition binds tighter than XOR, so each line XORs three sums; the term (rounds -
            // offset) * delta counts down, undoing the rounds in reverse order.
            b -= (this.rounds - offset) * delta + a ^ (a << 4) + this.keyHigh ^ (a >>> 5) + this.mixB;
            a -= (b << 4) + this.keyLow ^ (this.rounds - offset) * delta + b ^ (b >>> 5) + this.mixA;
        }

        this.block[0] = (byte)(a >> 24);
        this.block[1] = (byte)(a >> 16);
        this.block[2] = (byte)(a >> 8);
        this.block[3] = (byte)a;
        this.block[4] = (byte)(b >> 24);
        this.block[5] = (byte)(b >> 16);
        this.block[6] = (byte)(b >> 8);
        this.block[7] = (byte)b;
        // The plaintext is XORed with the previous ciphertext, or the initial IV, and this block's
        // saved ciphertext becomes the IV for the next block.
        if(this.mode == 3) {
            this.xorIv();
            System.arraycopy(this.previousBlock, 0, this.iv, 0, this.previousBlock.length);
        }
    }

    public long skip(long count) throws IOException {
        long skipped;
        for(skipped = 0L; skipped < count && this.read() != -1; ++skipped) { }
        return skipped;
    }

    /**
     * Counts only what remains in the current block, after loading one if needed.
     */
    public int available() throws IOException {
        this.ensureBlock();
        return this.blockLength - this.blockPos;
    }

    public int read() throws IOException {
        this.ensureBlock();
        return this.blockPos >= this.blockLength?-1:this.block[this.blockPos++] & 255;
    }

    public boolean markSupported() {
        return false;
    }
}
