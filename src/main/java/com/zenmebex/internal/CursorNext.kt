/*
 * Turns a Cursor into a generateSequence generator, yielding it once per row.
 */
package com.zenmebex.internal

import android.database.Cursor

internal class CursorNext(private val cursor: Cursor) : () -> Cursor? {

	override operator fun invoke(): Cursor? {
		return if (cursor.moveToNext()) cursor else null
	}
}
