/*
 * Plain holder of the counters and characters that this code's local string decoders read and write.
 * It does no decoding: every member whose work would be decoding math throws HiddenStringsNotDecoded.
 */
package com.zenmebex.internal

class BlockCipherState {
    @JvmField var getAnalyses: Int = 0
    @JvmField var index: Int = 0
    @JvmField var left: Int = 0
    @JvmField var right: Int = 0
    @JvmField var setAnalyses: Int = 0

    companion object {
        @JvmStatic
        fun getMediaSet(keys: Any?): Unit = throw HiddenStringsNotDecoded()
        @JvmStatic
        fun mixHalf(value: Int): Int = throw HiddenStringsNotDecoded()
        @JvmStatic
        fun permuteKeys(keys: Any?): Unit = throw HiddenStringsNotDecoded()
        @JvmStatic
        fun roundFunction(value: Int): Int = throw HiddenStringsNotDecoded()
    }
}
