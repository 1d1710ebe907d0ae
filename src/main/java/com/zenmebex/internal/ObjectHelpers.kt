package com.zenmebex.internal

import camera.pigeon.CollectionJoiner

/**
 * The outlined steps of generated hashCode() and toString(): a value's hash, one step of the
 * running hash (add the value's hash, then multiply), and the closing of the text.
 */
object ObjectHelpers {

    @JvmStatic
    fun hash(value: Any?): Int = value?.hashCode() ?: 0

    @JvmStatic
    fun hashStep(value: Any?, hash: Int, multiplier: Int): Int = (hash + hash(value)) * multiplier

    /** [hashStep] with the running hash first, as some callers pass it. */
    @JvmStatic
    fun combineHash(hash: Int, value: Any?, multiplier: Int): Int = hashStep(value, hash, multiplier)

    @JvmStatic
    fun appendAndClose(builder: StringBuilder, value: Any?, close: Char): String =
        CollectionJoiner.appendAndClose(builder, value, close)
}
