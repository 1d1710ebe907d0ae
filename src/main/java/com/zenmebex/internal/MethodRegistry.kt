/*
 * Stand-in for the machinery that loads, by reflection, the methods that turn this code's hidden
 * strings back into text. Nothing is decoded in this build: the key lookups answer "not cached"
 * (null), and every call that would load a method throws HiddenStringsNotDecoded.
 */
package com.zenmebex.internal

object MethodRegistry {
    @JvmStatic
    fun cached(key: Int): Any? = null

    @JvmStatic
    fun find(key: Int): Any? = null

    @JvmStatic
    fun lookup(key: Int): Any? = null

    @JvmStatic
    fun create(vararg args: Any?): Any = throw HiddenStringsNotDecoded()

    @JvmStatic
    fun register(vararg args: Any?): Any = throw HiddenStringsNotDecoded()

    @JvmStatic
    fun resolve(vararg args: Any?): Any = throw HiddenStringsNotDecoded()
}
