/*
 * MediaAnalysisInfo holds a media set with an optional analysis name and id, and its toString
 * joins those fields with three text labels that are decoded at run time. decrypt expands the
 * input and a combined key into a char buffer through CipherState, then walks that buffer from
 * index 4, producing each char with a reflectively invoked Method and then invoking a second
 * Method to move the shared CipherState forward. Both Methods are first looked up in
 * ReflectionCache by an integer id and resolved only on a miss, and decodeName supplies the member
 * name passed to resolve.
 */
package com.zenmebex.internal

import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

data class MediaAnalysisInfo(
    val mediaSet: String,
    val analysisName: String? = null,
    val analysisId: Long? = null,
) {
    companion object {
        private const val CIPHER_KEY = -5365302980959020396L
        private val KEY_MASK = 0xece45d975dedad32uL.toLong()

        // Table read by decodeName
        private val NAME_DATA: ByteArray? = byteArrayOf()

        // Decodes a protected string; the first four chars of the expanded buffer are skipped.
        private fun decrypt(input: String?, seed: Int): String {
            val chars = input?.toCharArray()
            val state = CipherState()
            // The key handed to expand is CIPHER_KEY xor KEY_MASK, while the per-char transform
            // below receives the unmasked CIPHER_KEY.
            val buffer = CipherState.expand(CIPHER_KEY xor KEY_MASK, chars, seed)
            state.position = 4
            while (state.position < buffer.size) {
                val position = state.position
                state.offset = position - 4
                // position % 4 cycles through indexes 0 to 3, so each char is xored with one of
                // the first four buffer chars; at position 6 that is index 2, and the offset is 2.
                val mixed = (buffer[position].code xor buffer[position % 4].code).toLong()
                val offset = state.offset.toLong()
                val decoded: Char
                try {
                    var transform = ReflectionCache.cached(408957760)
                    if (transform == null) {
                        val zero: Byte = 0
                        val longType = java.lang.Long.TYPE
                        transform = ReflectionCache.resolve(
                            3402 - (Process.myPid() shr 22),
                            41 - KeyEvent.keyCodeFromString(""),
                            ((ViewConfiguration.getLongPressTimeout() shr 16) + 47621).toChar(),
                            -224303238,
                            false,
                            decodeName(zero, zero, (zero + 1).toShort()),
                            arrayOf<Class<*>>(longType, longType, longType)
                        )
                    }
                    decoded = (transform as Method).invoke(null, mixed, offset, CIPHER_KEY) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps an exception thrown inside the invoked method,
                    // so callers see the underlying error; a Throwable without a cause is rethrown
                    // as is.
                    throw e.cause ?: e
                }
                buffer[position] = decoded
                try {
                    var advance = ReflectionCache.cached(359448991)
                    if (advance == null) {
                        val zero: Byte = 0
                        val friction = ViewConfiguration.getScrollFriction()
                        val frictionSign = if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1
                        advance = ReflectionCache.resolve(
                            java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 4205,
                            TextUtils.lastIndexOf("", '0', 0) + 38,
                            (1 - frictionSign).toChar(),
                            -5401179,
                            false,
                            decodeName(zero, zero, zero.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(buffer, 4, buffer.size - 4)
        }

        // Builds a short reflective member name from NAME_DATA
        private fun decodeName(first: Byte, second: Byte, third: Short): String {
            // With first and second both zero, last is 0 and out has one slot, so the non-null
            // branch returns a single byte equal to start without reading NAME_DATA: 97 when third
            // is 1, and 100 when third is 0.
            val lengthOffset = second * 4
            var value = first * 4 + 4
            val start = 100 - third * 3
            val source = NAME_DATA
            val out = ByteArray(1 - lengthOffset)
            val last = 0 - lengthOffset
            var pos: Int
            var step: Int
            var count: Int
            if (source == null) {
                pos = value
                step = last
                count = 0
            } else {
                pos = value
                value = start
                out[0] = value.toByte()
                count = 1
                if (last == 0) {
                    return String(out, Charsets.ISO_8859_1)
                }
                step = source[pos].toInt()
            }
            // Each pass subtracts the next table byte from the running value and stores the low
            // byte, stopping after the slot at index last is filled.
            while (true) {
                value -= step
                pos++
                val current = count
                out[current] = value.toByte()
                count = current + 1
                if (current == last) {
                    break
                }
                step = source!![pos].toInt()
            }
            return String(out, Charsets.ISO_8859_1)
        }
    }

    override fun toString(): String {
        // Each label is interned, so repeated toString calls share one String instance per
        // distinct decoded value.
        val prefix = decrypt("", ViewConfiguration.getFadingEdgeLength() shr 16).intern()
        val nameLabel = decrypt("", TextUtils.getOffsetAfter("", 0)).intern()
        val idLabel = decrypt("", Process.myPid() shr 22).intern()
        // A null analysisName or analysisId is appended as the text null, because string
        // concatenation converts null to that word.
        return prefix +
                this.mediaSet +
                nameLabel +
                this.analysisName +
                idLabel +
                this.analysisId +
                ""
    }

}
