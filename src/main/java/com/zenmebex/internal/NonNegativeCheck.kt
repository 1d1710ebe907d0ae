/*
 * Reports whether a number, after toInt, is zero or more; -0.5 truncates to 0 and passes.
 */
package com.zenmebex.internal

internal object NonNegativeCheck : (Number) -> Boolean {
    private fun isNonNegative(value: Int): Boolean {
        return value >= 0
    }

    override fun invoke(p1: Number): Boolean {
        return isNonNegative(p1.toInt())
    }
}
