/*
 * Plain holder of the counters and characters that this code's local string decoders read and write.
 * It does no decoding: every member whose work would be decoding math throws HiddenStringsNotDecoded.
 */
package com.zenmebex.internal

class CharCursor {
    @JvmField var current: Char = '\u0000'
    @JvmField var index: Int = 0
    @JvmField var length: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var position: Int = 0
    @JvmField var shift: Int = 0

    companion object {
        @JvmStatic
        fun decode(key: Long, data: Any?, extra: Any?): CharArray = throw HiddenStringsNotDecoded()
        @JvmStatic
        fun expand(key: Long, data: Any?, extra: Any?): CharArray = throw HiddenStringsNotDecoded()
    }
}
