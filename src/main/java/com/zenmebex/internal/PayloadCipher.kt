/*
 * Enciphers in place the first key.size bytes of a ByteBuffer and writes an 80-byte trailer after
 * the message, which is first rounded up to a 16-byte boundary. encrypt seeds a 64-bit hash and a
 * 16-word key stream from that trailer region and then fills the region with random bytes. Each
 * block is XORed with key bytes and the previous output block before processBlock mixes in the key
 * stream. The trailer ends with an enciphered header and an 8-byte chained hash.
 */
package com.zenmebex.internal

import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.IntBuffer
import java.security.SecureRandom

class PayloadCipher {
    /** The 16-word key-stream state and the read position in it. */
    private class CipherState {
        /**
         * Read four words at a time, so position is always 0, 4, 8 or 12.
         */
        val state = IntArray(16)
        var position = 0
    }

    companion object {
        private val random = SecureRandom()

        private fun rotl(x: Int, n: Int): Int = (x shl n) or (x ushr (32 - n))

        /**
         * Each output word is added back into its state word, so later key stream depends on
         * earlier output. in and out may share a slot, because each input word is read before that
         * slot is written.
         */
        private fun processBlock(cipherState: CipherState, inWords: IntBuffer, inPos: Int, out: IntBuffer, outPos: Int) {
            val x = cipherState.state
            val pos = cipherState.position
            out.put(outPos, inWords.get(inPos) xor x[pos])
            x[pos] += out.get(outPos)
            out.put(outPos + 1, inWords.get(inPos + 1) xor x[pos + 1])
            x[pos + 1] += out.get(outPos + 1)
            out.put(outPos + 2, inWords.get(inPos + 2) xor x[pos + 2])
            x[pos + 2] += out.get(outPos + 2)
            out.put(outPos + 3, inWords.get(inPos + 3) xor x[pos + 3])
            x[pos + 3] += out.get(outPos + 3)
            cipherState.position = (pos + 4) and 0xf
        }

        private fun resetState(cipherState: CipherState) {
            cipherState.state.fill(0)
            cipherState.position = 0
        }

        // ChaCha quarter round
        private fun quarterRound(x: IntArray, a: Int, b: Int, c: Int, d: Int) {
            x[a] += x[b]
            x[d] = rotl(x[d] xor x[a], 16)
            x[c] += x[d]
            x[b] = rotl(x[b] xor x[c], 12)
            x[a] += x[b]
            x[d] = rotl(x[d] xor x[a], 8)
            x[c] += x[d]
            x[b] = rotl(x[b] xor x[c], 7)
        }

        /**
         * Four words go to out and the next sixteen go to the state, so key must hold 20 words
         * past offset. The four quarter rounds together touch each state word once.
         */
        private fun initKeyStream(cipherState: CipherState, key: IntBuffer, offset: Int, out: IntBuffer) {
            cipherState.position = 0
            for (i in 0..3) {
                out.put(i, key.get(offset + i))
            }
            for (i in 0..15) {
                cipherState.state[i] = key.get(offset + 4 + i)
            }
            quarterRound(cipherState.state, 0, 6, 11, 12)
            quarterRound(cipherState.state, 1, 7, 8, 13)
            quarterRound(cipherState.state, 2, 4, 9, 14)
            quarterRound(cipherState.state, 3, 5, 10, 15)
        }

        // FNV-1a style 64-bit hash of len bytes, seeded from key when given
        private fun hashBytes(buf: ByteBuffer, off: Int, len: Int, key: ByteArray?, hash: ByteArray) {
            // The seed is read before hash is written, so the same array can serve as both seed
            // and output. Any key must have at least eight bytes.
            var h = if (key != null) {
                ByteBuffer.wrap(key).getLong(0)
            } else {
                -6022139234508507796L
            }
            for (i in 0..<len) {
                h = h xor (buf.get(off + i).toLong() and 0xFFL)
                h *= 1099511632801
            }
            ByteBuffer.wrap(hash).putLong(0, h)
        }

        @JvmStatic
        @JvmName("encrypt")
        fun encrypt(buf: ByteBuffer, key: ByteArray) {
            val cipherState = CipherState()
            resetState(cipherState)
            val len = key.size
            // padding is 1 to 16, so rem is the next multiple of 16 above len: len 20 gives 32 and
            // len 32 gives 48. buf needs at least rem + 80 bytes.
            val padding = 16 - len % 16
            val rem = len + padding
            val iv = ByteArray(8)
            // This must run before the random fill, so the seed and the key stream come from the
            // buffer's earlier bytes at rem..rem+80.
            hashBytes(buf, rem, 80, null, iv)
            val ib = buf.duplicate().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
            val ksBytes = ByteBuffer.allocate(16)
            val ks = ksBytes.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
            initKeyStream(cipherState, ib, rem ushr 2, ks)
            val ms = buf.duplicate()
            (ms as Buffer).position(rem)
            (ms as Buffer).limit(rem + 80)
            // The region is 80 bytes, so the loop writes ten longs and the shorter writes never
            // run.
            var leftToFill = ms.remaining()
            while (leftToFill >= 8) {
                ms.putLong(random.nextLong())
                leftToFill -= 8
            }
            if (leftToFill >= 4) {
                ms.putInt(random.nextInt())
                leftToFill -= 4
            }
            if (leftToFill >= 2) {
                ms.putShort(random.nextInt().toShort())
                leftToFill -= 2
            }
            if (leftToFill > 0) {
                ms.put(random.nextInt().toByte())
            }
            hashBytes(ksBytes, 0, 16, iv, iv)
            // k covers whole 16-byte blocks only, so a key under 16 bytes makes k.get(0) throw.
            // Tail bytes are read from key directly.
            val k = ByteBuffer.wrap(key, 0, len - len % 16).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
            // Block 0 uses ks where later blocks use the previous output block.
            ib.put(0, ib.get(0) xor k.get(0) xor ks.get(0))
            ib.put(1, ib.get(1) xor k.get(1) xor ks.get(1))
            ib.put(2, ib.get(2) xor k.get(2) xor ks.get(2))
            ib.put(3, ib.get(3) xor k.get(3) xor ks.get(3))
            processBlock(cipherState, ib, 0, ib, 0)
            var right: Int
            var left = 16
            var i = 4
            var j = 0
            // byte offset of the last processed block
            var prev = 0
            while (left <= len - 16) {
                // i always equals left / 4, the word offset that processBlock uses.
                ib.put(i, ib.get(i) xor k.get(i) xor ib.get(j))
                ib.put(i + 1, ib.get(i + 1) xor k.get(i + 1) xor ib.get(j + 1))
                ib.put(i + 2, ib.get(i + 2) xor k.get(i + 2) xor ib.get(j + 2))
                ib.put(i + 3, ib.get(i + 3) xor k.get(i + 3) xor ib.get(j + 3))
                i += 4
                j += 4
                processBlock(cipherState, ib, left ushr 2, ib, left ushr 2)
                prev = left
                right = left + 16
                left = right
            }
            left.also { right = it }
            // This runs when len is not a multiple of 16. With len 40, right is 32, and bytes
            // 40..47 are XORed with the count 8, so the block ends at rem 48.
            if (right < len) {
                left = len - right
                if (left < 16) {
                    for (i in 0..<left) {
                        buf.put(right + i, (buf.get(right + i).toInt() xor key[right + i].toInt() xor buf.get(prev + i).toInt() and 255).toByte())
                    }
                    i = left
                    while (i < 16) {
                        buf.put(right + i, (buf.get(right + i).toInt() xor left xor buf.get(prev + i).toInt() and 255).toByte())
                        i++
                    }
                    processBlock(cipherState, ib, right ushr 2, ib, right ushr 2)
                }
            }
            hashBytes(buf, 0, 16, iv, iv)
            hashBytes(buf, rem - 16, 16, iv, iv)
            // The header is written big-endian and read as little-endian words, so its bytes land
            // at rem..rem+16 in stored order, XORed with the key stream.
            val newKey = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN)
            newKey.putLong(0, 3615522271121648254L)
            newKey.putInt(8, rem + 80)
            newKey.putInt(12, len)
            processBlock(cipherState, newKey.duplicate().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer(), 0, ib, rem ushr 2)
            hashBytes(buf, rem, 16, iv, iv)
            // The tag follows the header, and bytes rem+24..rem+80 keep their random fill.
            for (i in 0..7) {
                buf.put(rem + 16 + i, iv[i])
            }
        }
    }
}
