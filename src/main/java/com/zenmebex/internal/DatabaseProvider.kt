/*
 * Builds a fresh DatabaseHelper on each call and returns its writable database, which runs its
 * create or open hooks.
 */
package com.zenmebex.internal

import android.content.Context
import android.database.sqlite.SQLiteDatabase

internal class DatabaseProvider(private val context: Context) : () -> SQLiteDatabase {

	override operator fun invoke(): SQLiteDatabase {
		return MediaIdStore.DatabaseHelper(context).writableDatabase
	}
}
