/*
 * Maps a cursor row to its Long first column and non-null String second column.
 */
package com.zenmebex.internal

import android.database.Cursor

internal object RowMapper : (Cursor) -> Pair<Long, String> {

	override fun invoke(cursor: Cursor) = cursor.getLong(0) to cursor.getString(1)!!
}
