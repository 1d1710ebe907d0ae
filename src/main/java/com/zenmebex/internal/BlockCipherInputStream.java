/*
 * Decrypts a stream of 8-byte blocks from the wrapped stream and hands out the plaintext bytes one
 * block at a time. fillBuffer fetches a new block each time pos reaches 8 and decrypts it through
 * cryptBlock. It also reads one byte ahead, so it can tell when the current block is the last one
 * and must be shortened by its padding count. In mode 2 each block's ciphertext becomes the XOR
 * mask for the next block, so blocks must be decrypted strictly in order. For the same reason mark
 * is unsupported, and skip reads through the data instead of seeking.
 */
package com.zenmebex.internal;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// Input stream that decrypts the wrapped stream in 8-byte blocks; the last byte of the
// final block tells how many padding bytes that block holds
public class BlockCipherInputStream extends FilterInputStream {

    private CipherKey cipher;
    private final int rounds;
    private final int feedbackSize;
    private final int blockSize;
    private byte block[], mask[], block1[];
    private int pos, blockSize2;
    private int words[];
    private int counter = 1;
    private int Mode;
    /**
     * Integer.MAX_VALUE means no byte has been read ahead yet; it cannot clash with a real read
     * result, which is at most 255 or -1.
     */
    private int lookahead = Integer.MAX_VALUE;

    public BlockCipherInputStream(InputStream in, int[] key, byte[] initVector, int rounds, boolean isEncrypt, int Mode) {
        // feedbackSize and blockSize are equal here, so fillBuffer takes the branch that decrypts
        // every block.
        this(in, key, initVector, rounds, isEncrypt, Mode, 100, 100);
    }

    private void cryptBlock() {
        // mode 2 chains blocks: the decrypted block is XORed with the previous ciphertext block
        if (Mode == 2)
            System.arraycopy(block, 0, block1, 0, block.length);
        // Packs bytes 0 to 3 big-endian into one int; masking each shifted byte keeps the sign
        // extension of negative bytes out of the other bits.
        int dataLN = block[0] << 24 & 0xff000000;
        dataLN += block[1] << 16 & 0x00ff0000;
        dataLN += block[2] << 8 & 0x0000ff00;
        dataLN += block[3] & 0x000000ff;
        int dataRN = block[4] << 24 & 0xff000000;
        dataRN += block[5] << 16 & 0x00ff0000;
        dataRN += block[6] << 8 & 0x0000ff00;
        dataRN += block[7] & 0x000000ff;
        BlockCipher.process(dataLN, dataRN, false, rounds, cipher.subkeys, cipher.sboxes, words);

        int dl = words[0];
        int dr = words[1];
        block[0] = (byte) (dl >> 24 & 0x000000ff);
        block[1] = (byte) (dl >> 16 & 0x000000ff);
        block[2] = (byte) (dl >> 8 & 0x000000ff);
        block[3] = (byte) (dl & 0x000000ff);
        block[4] = (byte) (dr >> 24 & 0x000000ff);
        block[5] = (byte) (dr >> 16 & 0x000000ff);
        block[6] = (byte) (dr >> 8 & 0x000000ff);
        block[7] = (byte) (dr & 0x000000ff);

        // After the XOR with the previous ciphertext, this block's saved ciphertext in block1
        // becomes the mask for the next block.
        if (Mode == 2) {
            xorIv();
            System.arraycopy(block1, 0, mask, 0, block1.length);
        }
    }

    private int fillBuffer() throws IOException {
        if (lookahead == Integer.MAX_VALUE)
            lookahead = in.read();

        // A new block is fetched only once the current one is used up; pos is 8 right after
        // construction too, so the first read also lands here.
        if (pos == 8) {
            block[0] = (byte) lookahead;
            if (lookahead < 0)
                throw new IllegalStateException("unexpected block size");

            int start = 1;
            do {
                // Loops because read may return fewer bytes than asked for; if the stream ends
                // before 8 bytes are in, the block is rejected.
                int bytes = in.read(block, start, 8 - start);
                if (bytes <= 0) break;
                start += bytes;
            } while (start < 8);
            if (start < 8)
                throw new IllegalStateException("unexpected block size");

            // only the first feedbackSize blocks out of every blockSize blocks are decrypted
            if (feedbackSize == blockSize)
                cryptBlock();
            else {
                // For example, with feedbackSize 2 and blockSize 5, blocks with counter 1 and 2
                // are decrypted, blocks 3 to 5 pass through unchanged, and then counter wraps to
                // 1.
                if (counter <= feedbackSize)
                    cryptBlock();
                advanceCounter();
            }

            lookahead = in.read();
            pos = 0;

            // Input ends after this block, so its last decrypted byte is the padding count; a
            // value of 3 leaves 5 readable bytes.
            if (lookahead < 0)
                blockSize2 = 8 - (block[7] & 0x000000ff);
            else
                blockSize2 = 8;
        }

        return blockSize2;
    }


    private void advanceCounter() {
        if (counter < blockSize)
            ++counter;
        else
            counter = 1;
    }

    private void xorIv() {
        for (int i = 0; i < 8; i++)
            block[i] ^= mask[i];
    }

    @Override
    public int available() throws IOException {
        // May block while a whole block is read from the wrapped stream before it answers.
        fillBuffer();
        return blockSize2 - pos;
    }

    @Override
    public int read() throws IOException {
        fillBuffer();
        return pos >= blockSize2 ? -1 : block[pos++] & 0xff;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public long skip(long num) throws IOException {
        long bytesSkipped = 0;

        while (bytesSkipped < num && read() != -1)
            ++bytesSkipped;

        return bytesSkipped;
    }


    private BlockCipherInputStream(InputStream in, int[] key, byte[] initVector, int rounds, boolean isEncrypt, int Mode, int feedbackSize, int blockSize) {
        super(new BufferedInputStream(in, 4096));

        // Clamped to the range 3..16, so 20 becomes 16 and 1 becomes 3.
        this.rounds = Math.min(Math.max(rounds, 3), 16);

        block = new byte[8];
        mask = new byte[8];
        block1 = new byte[8];
        words = new int[2];
        blockSize2 = pos = 8;

        this.Mode = Mode;
        // initVector is read only in mode 2, and then it needs at least 8 bytes.
        if (Mode == 2)
            System.arraycopy(initVector, 0, mask, 0, 8);

        cipher = new CipherKey(key, this.rounds, true, isEncrypt);
        this.feedbackSize = feedbackSize;
        this.blockSize = blockSize;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        for (int mySize_b = off, bufLen = off + len; mySize_b < bufLen; mySize_b++) {
            fillBuffer();
            // Returns -1 only when no byte was copied; otherwise it returns the count copied so
            // far, which equals mySize_b - off.
            if (pos >= blockSize2) return mySize_b == off ? -1 : len - (bufLen - mySize_b);
            buf[mySize_b] = block[pos++];
        }
        return len;
    }
}
