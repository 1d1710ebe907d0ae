/*
 * Plain holder of the counters and characters that this code's local string decoders read and write.
 * It does no decoding: every member whose work would be decoding math throws HiddenStringsNotDecoded.
 */
package com.zenmebex.internal

class CipherBlock {
    @JvmField var index: Int = 0
    @JvmField var left: Int = 0
    @JvmField var leftHalf: Int = 0
    @JvmField var right: Int = 0
    @JvmField var rightHalf: Int = 0

    companion object {
        @JvmStatic
        fun reverseKeys(keys: Any?): Unit = throw HiddenStringsNotDecoded()
        @JvmStatic
        fun round(value: Int): Int = throw HiddenStringsNotDecoded()
        @JvmStatic
        fun substitute(value: Int): Int = throw HiddenStringsNotDecoded()
    }
}
