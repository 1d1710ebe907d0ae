/*
 * Last stage of reading a hidden asset, over the decrypting stream: its work is decoding of hidden
 * resources, not rebuilt; building one throws HiddenStringsNotDecoded.
 */
package com.zenmebex.internal

import java.io.FilterInputStream
import java.io.InputStream

class StreamWrapper(input: InputStream, mode: Int) : FilterInputStream(input) {
    init {
        throw HiddenStringsNotDecoded()
    }
}
