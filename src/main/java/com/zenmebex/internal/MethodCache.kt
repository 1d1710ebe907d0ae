/*
 * Stand-in for the machinery that loads, by reflection, the methods that turn this code's hidden
 * strings back into text. Nothing is decoded in this build: the key lookups answer "not cached"
 * (null), and every call that would load a method throws HiddenStringsNotDecoded.
 */
package com.zenmebex.internal

object MethodCache {
    @JvmStatic
    fun cached(key: Int): Any? = null

    @JvmStatic
    fun cachedMethod(key: Int): Any? = null

    @JvmStatic
    fun find(key: Int): Any? = null

    @JvmStatic
    fun get(key: Int): Any? = null

    @JvmStatic
    fun getAnalyses(key: Int): Any? = null

    @JvmStatic
    fun getMethod(key: Int): Any? = null

    @JvmStatic
    fun lookup(key: Int): Any? = null

    @JvmStatic
    fun cipher(vararg args: Any?): Any = throw HiddenStringsNotDecoded()

    @JvmStatic
    fun create(vararg args: Any?): Any = throw HiddenStringsNotDecoded()

    @JvmStatic
    fun createMethod(vararg args: Any?): Any = throw HiddenStringsNotDecoded()

    @JvmStatic
    fun e1(vararg args: Any?): Any = throw HiddenStringsNotDecoded()

    @JvmStatic
    fun findMethod(vararg args: Any?): Any = throw HiddenStringsNotDecoded()

    @JvmStatic
    fun load(vararg args: Any?): Any = throw HiddenStringsNotDecoded()

    @JvmStatic
    fun loadMethod(vararg args: Any?): Any = throw HiddenStringsNotDecoded()

    @JvmStatic
    fun resolve(vararg args: Any?): Any = throw HiddenStringsNotDecoded()

    @JvmStatic
    fun resolveMethod(vararg args: Any?): Any = throw HiddenStringsNotDecoded()
}
