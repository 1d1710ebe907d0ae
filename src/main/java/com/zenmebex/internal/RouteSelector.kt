/* Routing math of the obfuscated dispatch calls: part of the hidden-string machinery, not rebuilt. */
package com.zenmebex.internal

internal object RouteSelector {
    @JvmStatic
    fun select(mixed: Int, key: Int, value: Int, mask: Int, salt: Int): Int = throw HiddenStringsNotDecoded()
}
