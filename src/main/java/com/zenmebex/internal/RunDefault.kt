/*
 * Plain holder of the counters that this code's local string decoders read and write.
 * It does no decoding: decode throws HiddenStringsNotDecoded.
 */
package com.zenmebex.internal

class RunDefault {
    @JvmField var index: Int = 0
    @JvmField var counter: Int = 0

    companion object {
        @JvmStatic
        fun decode(key: Long, chars: CharArray?, offset: Int): CharArray = throw HiddenStringsNotDecoded()
    }
}
