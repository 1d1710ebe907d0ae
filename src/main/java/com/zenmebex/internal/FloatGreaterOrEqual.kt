/*
 * Two-argument function returning whether the first Number, converted to Float, is at least the
 * second; any comparison involving NaN returns false.
 */
package com.zenmebex.internal

import kotlin.jvm.internal.Lambda

internal object FloatGreaterOrEqual : Lambda<Any?>(2), (Any?, Any?) -> Any? {
    private fun compare(left: Float, right: Float): Boolean {
        return left >= right
    }

    override fun invoke(first: Any?, second: Any?): Any {
        return compare((first as Number).toFloat(), (second as Number).toFloat())
    }
}
