/* Int-keyed dispatch of the obfuscated calls: its routing math is part of the hidden-string machinery, not rebuilt. */
package com.zenmebex.internal

internal object EventDispatcher {
    @JvmStatic
    fun dispatch(keyA: Int, keyB: Int, selectorA: Int, selectorB: Int, args: Array<Any?>, keyC: Int, keyD: Int): Any? =
        throw HiddenStringsNotDecoded()

    @JvmStatic
    fun dispatch(keyA: Int, selectorA: Int, keyB: Int, args: Array<Any?>, keyC: Int, keyD: Int, selectorB: Int): Any? =
        throw HiddenStringsNotDecoded()
}
