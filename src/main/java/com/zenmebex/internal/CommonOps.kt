/*
 * Shared helpers of the generated code. wrapIndex is a step of the local string decoders' table
 * math and is not rebuilt: it throws HiddenStringsNotDecoded.
 */
package com.zenmebex.internal

import outline.StringOutlines

object CommonOps {
    @JvmStatic
    fun wrapIndex(value: Int, size: Int, step: Int, modulus: Int): Int = throw HiddenStringsNotDecoded()

    /** Appends the number [value] and [close] to [builder] and returns its text. */
    @JvmStatic
    fun appendIntAndChar(builder: StringBuilder, value: Int, close: Char): String =
        StringOutlines.appendIntAndClose(builder, value, close)
}
