/*
 * Plain holder of the counters and characters that this code's local string decoders read and write.
 * It does no decoding: every member whose work would be decoding math throws HiddenStringsNotDecoded.
 */
package com.zenmebex.internal

class CipherState {
    @JvmField var code: Int = 0
    @JvmField var colA: Int = 0
    @JvmField var colB: Int = 0
    @JvmField var column1: Int = 0
    @JvmField var column2: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var first: Char = '\u0000'
    /**
     * ConfidenceScoreTask's pair decoder walks its input by this index, adding 2 per pair, and
     * stores the two characters of the current pair in first and second.
     */
    @JvmField var index: Int = 0
    @JvmField var leading: Int = 0
    @JvmField var left: Int = 0
    @JvmField var offset: Int = 0
    @JvmField var position: Int = 0
    @JvmField var result: Char = '\u0000'
    @JvmField var right: Int = 0
    @JvmField var row1: Int = 0
    @JvmField var row2: Int = 0
    /**
     * rowA/colA and rowB/colB hold the grid coordinates of a pair's two characters.
     * ConfidenceScoreTask reads them after its helpers run, and writes colA and colB back when
     * both characters share a row.
     */
    @JvmField var rowA: Int = 0
    @JvmField var rowB: Int = 0
    @JvmField var second: Char = '\u0000'
    @JvmField var shift: Int = 0
    @JvmField var state: Int = 0
    @JvmField var trailing: Int = 0
    @JvmField var value: Char = '\u0000'

    companion object {
        @JvmStatic
        fun expand(key: Long, data: Any?, extra: Any?): CharArray = throw HiddenStringsNotDecoded()
        @JvmStatic
        fun feistel(value: Int): Int = throw HiddenStringsNotDecoded()
        @JvmStatic
        fun mixKeys(keys: Any?): Unit = throw HiddenStringsNotDecoded()
        @JvmStatic
        fun permuteKeys(keys: Any?): Unit = throw HiddenStringsNotDecoded()
        @JvmStatic
        fun prepareKey(keys: Any?): Unit = throw HiddenStringsNotDecoded()
        @JvmStatic
        fun roundFunction(value: Int): Int = throw HiddenStringsNotDecoded()
        @JvmStatic
        fun scramble(value: Int): Int = throw HiddenStringsNotDecoded()
        @JvmStatic
        fun swapKeys(keys: Any?): Unit = throw HiddenStringsNotDecoded()
    }
}
