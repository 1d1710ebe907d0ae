package com.zenmebex.internal

// Halves the value, or yields null once the half is no longer positive.
internal object HalveStep : (Int) -> Int? {
    override fun invoke(value: Int): Int? {
        val half = value / 2
        return if (half > 0) half else null
    }
}
