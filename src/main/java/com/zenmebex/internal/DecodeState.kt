/*
 * Plain holder of the counters and characters that this code's local string decoders read and write.
 * It does no decoding: every member whose work would be decoding math throws HiddenStringsNotDecoded.
 */
package com.zenmebex.internal

class DecodeState {
    @JvmField var code: Int = 0
    @JvmField var count: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var first: Char = '\u0000'
    @JvmField var firstColumn: Int = 0
    @JvmField var firstRow: Int = 0
    @JvmField var index: Int = 0
    @JvmField var key: Int = 0
    @JvmField var length: Int = 0
    @JvmField var position: Int = 0
    @JvmField var previous: Char = '\u0000'
    @JvmField var second: Char = '\u0000'
    @JvmField var secondColumn: Int = 0
    @JvmField var secondRow: Int = 0
    @JvmField var seed: Int = 0
    @JvmField var shift: Int = 0
    @JvmField var value: Char = '\u0000'

    companion object {
        @JvmStatic
        fun decode(key: Long, data: Any?, extra: Any?): CharArray = throw HiddenStringsNotDecoded()
    }
}
