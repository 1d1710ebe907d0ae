/*
 * Keeps only the String half of a row pair and drops the Long.
 */
package com.zenmebex.internal

internal object ValueSelector : (Pair<Long, String>) -> String {

	override fun invoke(it: Pair<Long, String>) = it.second
}
