/*
 * Plain holder of the counters and characters that this code's local string decoders read and write.
 * It does no decoding: every member whose work would be decoding math throws HiddenStringsNotDecoded.
 */
package com.zenmebex.internal

class KeyedDecodeState {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0

    companion object {
        @JvmStatic
        fun prepare(key: Long, data: Any?, extra: Any?): CharArray = throw HiddenStringsNotDecoded()
    }
}
