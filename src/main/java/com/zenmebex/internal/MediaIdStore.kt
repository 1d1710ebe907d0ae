/*
 * Stores media ID strings, each with a Long timestamp, in a local SQLite table and returns them in
 * ordered, limited batches. MediaIdStore opens the database lazily through DatabaseProvider and
 * holds one ReentrantLock around insert, delete and query, so these run one at a time per
 * instance. DatabaseHelper builds the schema on first creation and, on every open, deletes rows
 * matched by a clause bound to a cutoff fourteen days back. Table, column, clause and database
 * names are rebuilt at run time by the companion decoding routines, which call reflective helpers
 * fetched through MethodRegistry and pass per-call state objects. The nested companion also
 * provides checkIntegrity, a reflective comparison that returns a small array of mixed values.
 */
package com.zenmebex.internal


import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.lang.reflect.Method
import java.util.Calendar
import java.util.Random
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock
import kotlin.math.sign

class MediaIdStore(context: Context) {

	/**
	 * Result of query: list holds the media ID strings in row order, mediaId holds the Long from
	 * the last row's first column (-1 when there are no rows), and flag is true only when more
	 * than 100 rows came back.
	 */
	class Batch(val list: List<String>, val mediaId: Long, val flag: Boolean)

	/**
	 * Opened on first use through DatabaseProvider, so one helper and one connection serve this
	 * instance; the default mode of lazy also synchronizes that first open across threads.
	 */
	private val database by lazy(DatabaseProvider(context))

	/**
	 * Every public operation holds this lock, so inserts, deletes and queries on one instance
	 * never interleave; separate instances each have their own lock.
	 */
	private val lock = ReentrantLock()

	/**
	 * Adds one row holding currentTime and mediaId; the table name and both column names are
	 * decoded again on each call.
	 */
	fun insert(currentTime: Long, mediaId: String) {
		lock.withLock {
			database.run {
				val table = decodeString(intArrayOf(), 7 - (ViewConfiguration.getKeyRepeatTimeout() shr 16))
				val values = ContentValues().apply {
					put(decodeString(intArrayOf(), 8 - android.os.Process.getGidForName("")), currentTime)
					put(decodeString(intArrayOf(-451337949, -258866987, 720224259, 1410391412), 5 - (ViewConfiguration.getKeyRepeatDelay() shr 16)), mediaId)
				}
				insert(table, null, values)
			}
		}
	}

	/**
	 * Removes rows picked by a decoded where clause, with nowTime bound as the only argument in
	 * decimal form, e.g. 42 becomes "42".
	 */
	fun delete(nowTime: Long) {
		lock.withLock {
			val whereArgs = arrayOf(nowTime.toString())
			database.run {
				delete(decodeString(intArrayOf(), 7 - TextUtils.indexOf("", "")), decodeString(intArrayOf(), KeyEvent.keyCodeFromString("") + 10), whereArgs)
			}
		}
	}

	/**
	 * Reads rows up to the decoded limit in the decoded order and builds a Batch; the row count,
	 * the last Long and the ID list all come from the one snapshot read under the lock.
	 */
	fun query(): Batch {
		lock.withLock {
			val list = database.run {
				val table = decodeString(intArrayOf(), 7 - (ViewConfiguration.getTapTimeout() shr 16))
				val selectFields = arrayOf(
					decodeString(intArrayOf(), 5 - TextUtils.getOffsetBefore("", 0)),
					decodeString(intArrayOf(-451337949, -258866987, 720224259, 1410391412), 5 - Color.blue(0))
				)
				val orderBy = decodeString(intArrayOf(), 9 - ExpandableListView.getPackedPositionForGroup(0).sign)
				val limit = decodeString(intArrayOf(65879521, 643208038), 2 - ExpandableListView.getPackedPositionChild(0L))
				// toList must drain the sequence inside use, because CursorNext returns the same
				// cursor that use closes afterwards; a null cursor gives an empty list.
				query(table, selectFields, null, null, null, null, orderBy, limit)?.use { cursor ->
					generateSequence(CursorNext(cursor)).map(RowMapper).toList()
				} ?: emptyList()
			}

			// True only past 100 rows: exactly 100 rows leave it false, and 101 rows make it true.
			val hasMore = list.size > 100
			// Long from the last row's first column, or -1 when the query found nothing, e.g. rows
			// (5, "a") and (9, "b") give 9.
			val time = list.asSequence().lastOrNull()?.first ?: -1L
			// Keeps row order, so element k of mediaIds comes from the k-th row read.
			val mediaIds = list.asSequence().map(ValueSelector).toList()

			return Batch(mediaIds, time, hasMore)
		}
	}

	/**
	 * Schema version is fixed at 1, and the database file name comes from databaseName each time a
	 * helper is built.
	 */
	class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, databaseName(), null, 1) {

		override fun onCreate(db: SQLiteDatabase) {
			// Runs the one decoded statement that builds the schema; SQLiteOpenHelper calls this
			// only when the database is first created.
			db.execSQL(decodeStream(((ViewConfiguration.getFadingEdgeLength() shr 16) + 64341).toChar(), "", "", "", signOf(TypedValue.complexToFloat(0))))
		}

		/**
		 * Left empty; the helper is always built with version 1, so there is no upgrade step to
		 * run.
		 */
		override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

		/**
		 * Prunes on every open, before the database is handed back, deleting rows matched by the
		 * decoded clause with the argument set to the current time minus fourteen days, in
		 * milliseconds.
		 */
		override fun onOpen(db: SQLiteDatabase) {
			db.delete(
				decodeStream((-1 - MotionEvent.axisFromString("")).toChar(), "", "", "", TextUtils.lastIndexOf("", '0', 0) + 303718622),
				decodeStream((59863 - ViewConfiguration.getZoomControlsTimeout().sign).toChar(), "", "", "", -815926522 - TextUtils.getOffsetAfter("", 0)),
				Calendar.getInstance().apply {
					// Calendar.add carries over into month and year, so the cutoff is fourteen
					// calendar days back in the default time zone, which can differ from 14 ×
					// 86,400,000 ms across a daylight-saving change.
					add(Calendar.DAY_OF_YEAR, -14)
				}.timeInMillis.toString().let { arrayOf(it) })
		}

		/**
		 * Holds the key material and tables for the decoding routines below; the shown methods
		 * only read these fields and never assign them.
		 */
		companion object{

			/**
			 * Supplies the byte differences that decodeName subtracts, and one name byte used in
			 * decodeSubstitution.
			 */
			private var nameBytes = ByteArray(0)

			/**
			 * Supplies name bytes: decodeSubstitution shifts it left by one and decodeStream keeps
			 * its low two bits, so 21 gives 42 and 1.
			 */
			private var nameSeed = 21

			/**
			 * Character table that decodeSubstitution maps through a reflective helper before
			 * looking up pair results.
			 */
			private var substitutionTable = CharArray(0)

			/**
			 * Mapped through the same helper as the table to give the table width.
			 */
			private var charKey: Char = 0x1346.toChar()

			/**
			 * These three fields are each XORed with streamSalt and folded into every output
			 * character of decodeStream; only the low 16 bits of the combined value survive the
			 * final toChar.
			 */
			private var streamKey = 1998525360213135798L

			private var streamMask = 1967264882

			private var streamChar = '\u1472'

			/**
			 * An unsigned literal stored as its signed Long bit pattern; toLong keeps the bits
			 * unchanged.
			 */
			private val streamSalt = 0xd2145c7775421472uL.toLong()

			private fun databaseName(): String {
				// Database file name, decoded by decodeSubstitution from an offset and a length
				// computed from ViewConfiguration values at run time.
				return decodeSubstitution((73 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toByte(), 11 - ViewConfiguration.getGlobalActionKeyTimeout().sign, "")
			}

			/**
			 * Reads values through reflection from the given context and compares them with two
			 * expected ones; any failure or mismatch leads to the CPU-time based result.
			 */
			@JvmStatic
			fun checkIntegrity(context: Context?, i: Int, i1: Int): Array<Any?> {
				// Throwable is caught, so errors such as a missing class also fall through; a null
				// context skips every lookup.
				try {
					if (context != null) {
						// Each reference object is built from a decoded name by the one-String
						// constructor of a decoded class; the matching below relies on that
						// class's equals.
						val firstName = decodeSubstitution((View.MeasureSpec.getSize(0) + 70).toByte(), 32 - ViewConfiguration.getGlobalActionKeyTimeout().sign, "")
						val firstExpected = Class.forName(decodeSubstitution(((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 96).toByte(), (ViewConfiguration.getWindowTouchSlop() shr 8) + 38, ""))
							.getDeclaredConstructor(String::class.java).newInstance(firstName)
						val secondName = decodeSubstitution((KeyEvent.normalizeMetaState(0) + 25).toByte(), android.os.Process.getElapsedCpuTime().sign + 30, "")
						val secondExpected = Class.forName(decodeSubstitution((signOf(TypedValue.complexToFloat(0)) + 96).toByte(), 38 - (ViewConfiguration.getWindowTouchSlop() shr 8), ""))
							.getDeclaredConstructor(String::class.java).newInstance(secondName)
						// Both values come from no-argument methods invoked on context; the first
						// becomes the receiver of the next call, and the second becomes its String
						// argument, passed together with the integer 64.
						val lookupTarget = Class.forName(decodeStream((SystemClock.elapsedRealtime().sign - 1).toChar(), "", "", "", 1508055135 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)))
							.getMethod(decodeStream((61047 - ExpandableListView.getPackedPositionType(0L)).toChar(), "", "", "", ExpandableListView.getPackedPositionForChild(0, 0).sign - 1184188413))
							.invoke(context)
						val lookupArgument = Class.forName(decodeStream((1 - signOf(AudioTrack.getMaxVolume())).toChar(), "", "", "", (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1508055135))
							.getMethod(decodeSubstitution((TextUtils.indexOf("", "", 0, 0) + 89).toByte(), 14 - TextUtils.indexOf("", ""), ""))
							.invoke(context)
						val lookupResult = Class.forName(decodeSubstitution((45 - TextUtils.indexOf("", '0', 0)).toByte(), 33 - (ViewConfiguration.getScrollBarFadeDuration() shr 16), ""))
							.getMethod(decodeStream(((ViewConfiguration.getFadingEdgeLength() shr 16) + 45508).toChar(), "", "", "", Gravity.getAbsoluteGravity(0, 0)), String::class.java, Int::class.java)
							.invoke(lookupTarget, lookupArgument, 64)
						// Reads an array from a public field of the lookup result; a value that is
						// not an array throws ClassCastException and so falls back.
						val entries = Class.forName(decodeSubstitution((125 - ExpandableListView.getPackedPositionForChild(0, 0).sign).toByte(), ViewConfiguration.getZoomControlsTimeout().sign + 29, ""))
							.getField(decodeStream(Drawable.resolveOpacity(0, 0).toChar(), "", "", "", TextUtils.getOffsetAfter("", 0)))
							.get(lookupResult) as Array<*>
						// Scans entries in order and returns on the first whose parsed value
						// equals either reference object; entries that match neither are skipped,
						// and an empty array falls through to the fallback.
						for (entry in entries) {
							val factoryName = decodeSubstitution(((ViewConfiguration.getTapTimeout() shr 16) + 68).toByte(), 5 - TextUtils.getCapsMode("", 0, 0), "")
							// The factory comes from a static method that takes the decoded name,
							// since invoke receives a null receiver.
							val factory = Class.forName(decodeSubstitution((22 - signOf(AudioTrack.getMaxVolume())).toByte(), 37 - Gravity.getAbsoluteGravity(0, 0), ""))
								.getMethod(decodeSubstitution((TextUtils.getOffsetAfter("", 0) + 35).toByte(), signOf(ViewConfiguration.getScrollFriction()) + 10, ""), String::class.java)
								.invoke(null, factoryName)
							// The bytes of each entry are wrapped in an InputStream and passed to
							// the factory's parsing method.
							val entryBytes = Class.forName(decodeStream((47241 - KeyEvent.normalizeMetaState(0)).toChar(), "", "", "", ExpandableListView.getPackedPositionForGroup(0).sign))
								.getMethod(decodeSubstitution((signOf(TypedValue.complexToFloat(0)) + 89).toByte(), Color.blue(0) + 11, ""))
								.invoke(entry) as ByteArray
							val stream = ByteArrayInputStream(entryBytes)
							val parsed = Class.forName(decodeSubstitution((22 - ViewConfiguration.getZoomControlsTimeout().sign).toByte(), TextUtils.indexOf("", "") + 37, ""))
								.getMethod(decodeSubstitution((124 - View.MeasureSpec.makeMeasureSpec(0, 0)).toByte(), 18 - MotionEvent.axisFromString(""), ""), InputStream::class.java)
								.invoke(factory, stream)
							val firstValue = Class.forName(decodeStream((TextUtils.lastIndexOf("", '0') + 1).toChar(), "", "", "", View.getDefaultSize(0, 0)))
								.getMethod(decodeStream(TextUtils.getTrimmedLength("").toChar(), "", "", "", android.os.Process.getGidForName("") + 714942919))
								.invoke(parsed)
							// The second value is read only when the first does not match, so
							// equality with either reference object counts as a match.
							if (firstExpected != firstValue) {
								val secondValue = Class.forName(decodeStream((-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(), "", "", "", ViewConfiguration.getGlobalActionKeyTimeout().sign - 1))
									.getMethod(decodeStream(View.MeasureSpec.getSize(0).toChar(), "", "", "", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 714942918))
									.invoke(parsed)
								if (secondExpected != secondValue) {
									continue
								}
							}
							val output = IntArray(1)
							// Match layout: the second slot holds i xor 1 where the fallback holds
							// i, e.g. i = 4 gives 5 here and 4 below; the third slot is i in both,
							// and the fourth is null.
							val result = arrayOf<Any?>(output, intArrayOf(i xor 1), intArrayOf(i), null)
							// Random input from 0 to 427645544, so the first slot can differ
							// between calls made with the same arguments.
							val nextInt = Random().nextInt(427645545)
							val inverted = nextInt.inv()
							val mixed = OpaqueMath.combine(
								(nextInt or 0x1c01b766).inv() or 0xc1d866b,
								519,
								((inverted or 0xffe3fff6.toInt()).inv() or (0x1c1db76f or nextInt).inv()) * -519
										+ (((0xf3e27994.toInt() or inverted).inv() or 0x1c01b766) * 519 - 792138982),
								16,
								i1
							)
							// Slot 0 holds a one-element IntArray, and that element receives the
							// mixed value after one xorShift step.
							output[0] = xorShift(mixed)
							return result
						}
					}
				} catch (e: Throwable) {
					// Any failure leads to the fallback result below.
				}
				// Fallback has the same layout, but the second slot keeps i unchanged and the
				// mixed input comes from the process CPU time truncated to Int.
				val output = IntArray(1)
				val result = arrayOf<Any?>(output, intArrayOf(i), intArrayOf(i), null)
				val cpuTime = android.os.Process.getElapsedCpuTime().toInt()
				val mixed = OpaqueMath.combine(
					(cpuTime or 0xfefb6273.toInt()).inv() or 0x69a2001,
					446,
					((cpuTime.inv() or 0xeebb2251.toInt()).inv() or 0x10404022) * 446 + 1102154675,
					1341111100,
					i1
				)
				output[0] = xorShift(mixed)
				return result
			}

			/**
			 * One xorshift step with shifts 13, 17 and 5; 0 maps to 0, and 1 goes 8193, 8193,
			 * 270369, with bits shifted past the top simply dropped.
			 */
			private fun xorShift(value: Int): Int {
				val first = value xor (value shl 13)
				val second = first xor (first ushr 17)
				return second xor (second shl 5)
			}

			/** Decodes a string by pairwise substitution over a character table. */
			private fun decodeSubstitution(offset: Byte, length: Int, text: String): String {
				// The pair loop reads source up to length, so text must hold at least length
				// characters.
				val source = text.toCharArray()
				val state = PairCipherState()
				val sourceTable = substitutionTable
				// Working table: each character of substitutionTable passes by code through a
				// reflective Int-to-Char helper fetched by key, which is created through
				// MethodRegistry only when lookup returns null.
				val table = CharArray(sourceTable.size)
				for (index in sourceTable.indices) {
					val item = sourceTable[index]
					table[index] = unwrapped {
						var method = MethodRegistry.lookup(1934443532)
						if (method == null) {
							val nameByte = (nameSeed shl 1).toByte()
							val nameSalt = 0.toByte()
							method = MethodRegistry.create(
								(ViewConfiguration.getScrollDefaultDelay() shr 16) + 4652,
								-16777176 - Color.rgb(0, 0, 0),
								(-1 - TextUtils.indexOf("", '0')).toChar(),
								-1718874058, false, decodeName(nameByte, nameSalt.toInt(), nameSalt),
								arrayOf<Class<*>>(Int::class.java)
							)
						}
						(method as Method).invoke(null, item.code) as Char
					}
				}
				// The same helper applied to charKey gives the row width used for every row-major
				// index below: index = row × width + column.
				val width = unwrapped {
					var method = MethodRegistry.lookup(1934443532)
					if (method == null) {
						val nameByte = (nameSeed shl 1).toByte()
						val nameSalt = 0.toByte()
						method = MethodRegistry.create(
							4653 - ViewConfiguration.getGlobalActionKeyTimeout().sign,
							View.resolveSizeAndState(0, 0, 0) + 40,
							(ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
							-1718874058, false, decodeName(nameByte, nameSalt.toInt(), nameSalt),
							arrayOf<Class<*>>(Int::class.java)
						)
					}
					(method as Method).invoke(null, charKey.code) as Char
				}
				val result = CharArray(length)
				val pairedLength: Int
				// An odd length leaves the last character unpaired, so it is only shifted down by
				// offset, e.g. length 5 pairs indices 0–3 and shifts index 4.
				if (length % 2 != 0) {
					pairedLength = length - 1
					result[pairedLength] = (source[pairedLength].code - offset).toChar()
				} else {
					pairedLength = length
				}
				if (pairedLength > 1) {
					state.position = 0
					while (state.position < pairedLength) {
						val position = state.position
						val first = source[position]
						state.firstChar = first
						val second = source[position + 1]
						state.secondChar = second
						// When both characters of a pair are the same, each is shifted down by
						// offset and the table is not used.
						if (first == second) {
							result[position] = (first.code - offset).toChar()
							result[position + 1] = (second.code - offset).toChar()
						} else {
							// The row and column fields read from state afterwards are the ones
							// present after this reflective call, and its return value is compared
							// with state.secondColumn to pick one of three cases.
							val column = unwrapped {
								val w = width.code
								val args = arrayOf<Any?>(state, state, w, state, state, w, state, state, w, state, state, w, state)
								var method = MethodRegistry.lookup(-1112602864)
								if (method == null) {
									val nameByte = nameBytes[1]
									val nameSalt = 0.toByte()
									val objectType = Any::class.java
									val intType = Int::class.java
									method = MethodRegistry.create(
										1565 - ViewConfiguration.getZoomControlsTimeout().sign,
										37 - (ViewConfiguration.getLongPressTimeout() shr 16),
										(ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
										1466848042, false, decodeName(nameByte, nameSalt.toInt(), nameSalt),
										arrayOf<Class<*>>(objectType, objectType, intType, objectType, objectType, intType, objectType,
											objectType, intType, objectType, objectType, intType, objectType)
									)
								}
								(method as Method).invoke(null, *args) as Int
							}
							val secondColumn = state.secondColumn
							// Same-column case: a second helper gives the index for the first
							// result, and the second result comes from the second character's own
							// row and column.
							if (column == secondColumn) {
								val index = unwrapped {
									val w = width.code
									val args = arrayOf<Any?>(state, state, w, w, state, state, w, w, state, w, state)
									var method = MethodRegistry.lookup(-733282636)
									if (method == null) {
										val nameSalt = 0.toByte()
										val objectType = Any::class.java
										val intType = Int::class.java
										method = MethodRegistry.create(
											3444 - signOf(ViewConfiguration.getScrollFriction()),
											45 - Color.red(0),
											(11313 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
											1049340558, false, decodeName(46.toByte(), nameSalt.toInt(), nameSalt),
											arrayOf<Class<*>>(objectType, objectType, intType, intType, objectType, objectType, intType,
												intType, objectType, intType, objectType)
										)
									}
									(method as Method).invoke(null, *args) as Int
								}
								val secondIndex = state.secondRow * width.code + state.secondColumn
								val at = state.position
								result[at] = table[index]
								result[at + 1] = table[secondIndex]
							} else {
								val firstRow = state.firstRow
								val secondRow = state.secondRow
								// Same-row case: Arithmetic.offsetMod, with a step of 1 and the
								// width, replaces both columns and writes them back into state
								// before the table lookups.
								if (firstRow == secondRow) {
									state.firstColumn = Arithmetic.offsetMod(state.firstColumn, width.code, 1, width.code)
									state.secondColumn = Arithmetic.offsetMod(secondColumn, width.code, 1, width.code)
									val at = state.position
									result[at] = table[firstRow * width.code + state.firstColumn]
									result[at + 1] = table[secondRow * width.code + state.secondColumn]
								} else {
									val secondIndex = secondRow * width.code + state.firstColumn
									val at = state.position
									result[at] = table[firstRow * width.code + secondColumn]
									result[at + 1] = table[secondIndex]
								}
							}
						}
						// Pairs advance two characters at a time, and pairedLength is even, so the
						// loop stops exactly at it.
						state.position += 2
					}
				}
				// Every output character, paired or not, is then XORed with 0x359a, and repeating
				// that XOR undoes it.
				for (index in 0 until length) {
					result[index] = (result[index].code xor 0x359a).toChar()
				}
				// Interned, so equal decoded strings share one instance.
				return String(result).intern()
			}

			/** Decodes a string with a keystream built from a key and a character table. */
			private fun decodeStream(seed: Char, tableText: String, keyText: String, dataText: String, shift: Int): String {
				// The routine works on copies of key and table, so it can rewrite them per
				// character while the input strings stay unchanged; key is read at index % 4, so
				// it needs at least four characters, and table needs at least three.
				val data = dataText.toCharArray()
				val keySource = keyText.toCharArray()
				val tableSource = tableText.toCharArray()
				val state = StreamCipherState()
				val keyCopy = CharArray(keySource.size)
				val tableCopy = CharArray(tableSource.size)
				System.arraycopy(keySource, 0, keyCopy, 0, keySource.size)
				System.arraycopy(tableSource, 0, tableCopy, 0, tableSource.size)
				// Mixes seed into the first key character and the low 16 bits of shift into the
				// third table character, e.g. shift 65537 adds 1.
				keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
				tableCopy[2] = (tableCopy[2].code + shift.toChar().code).toChar()
				val result = CharArray(data.size)
				state.index = 0
				while (state.index < data.size) {
					// Two reflective helpers derive a table index and a key index from state for
					// this step.
					val tableIndex = unwrapped {
						var method = MethodRegistry.lookup(2041468518)
						if (method == null) {
							val nameSalt = 0.toByte()
							method = MethodRegistry.create(
								5369 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
								MotionEvent.axisFromString("") + 41,
								(5590 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
								-1821441444, false, decodeName(52.toByte(), nameSalt.toInt(), nameSalt),
								arrayOf<Class<*>>(Any::class.java)
							)
						}
						(method as Method).invoke(null, state) as Int
					}
					val keyIndex = unwrapped {
						var method = MethodRegistry.lookup(292433533)
						if (method == null) {
							val nameByte = 0.toByte()
							method = MethodRegistry.create(
								4606 - KeyEvent.keyCodeFromString(""),
								KeyEvent.normalizeMetaState(0) + 46,
								(26521 - MotionEvent.axisFromString("")).toChar(),
								-72385977, false, decodeName(nameByte, nameByte.toInt(), nameByte),
								arrayOf<Class<*>>(Any::class.java)
							)
						}
						(method as Method).invoke(null, state) as Int
					}
					// Key character at index % 4, multiplied by 32718 in Int arithmetic.
					val scaled = keyCopy[state.index % 4].code * 32718
					val tableChar = tableCopy[tableIndex]
					// Called only for its effect, and its return value is discarded.
					unwrapped {
						val args = arrayOf<Any?>(state, scaled, tableChar.code)
						var method = MethodRegistry.lookup(-913819564)
						if (method == null) {
							method = MethodRegistry.create(
								View.MeasureSpec.makeMeasureSpec(0, 0) + 405,
								(KeyEvent.getMaxKeyCode() shr 16) + 42,
								((ViewConfiguration.getTapTimeout() shr 16) + 17866).toChar(),
								592014446, false, "",
								arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java)
							)
						}
						(method as Method).invoke(null, *args)
					}
					val keyScaled = keyCopy[keyIndex].code * 32718
					val currentTableChar = tableCopy[tableIndex]
					val replaced = unwrapped {
						var method = MethodRegistry.lookup(-140328202)
						if (method == null) {
							val nameByte = (nameSeed and 3).toByte()
							val nameSalt = (nameByte - 1).toByte()
							method = MethodRegistry.create(
								2469 - TextUtils.lastIndexOf("", '0', 0),
								TextUtils.lastIndexOf("", '0', 0, 0) + 44,
								TextUtils.indexOf("", "", 0, 0).toChar(),
								493065932, false, decodeName(nameByte, nameSalt.toInt(), nameSalt),
								arrayOf<Class<*>>(Int::class.java, Int::class.java)
							)
						}
						(method as Method).invoke(null, keyScaled, currentTableChar.code) as Char
					}
					// Writes back the replaced table character and takes the new key character
					// from state.output, so later steps see the changed table and key.
					tableCopy[keyIndex] = replaced
					keyCopy[keyIndex] = state.output
					val current = keyCopy[keyIndex]
					val index = state.index
					// Output character = key character XOR data character XOR the three salted
					// companion terms, and toInt().toChar() keeps only the low 16 bits.
					val value = (current.code xor data[index].code).toLong() xor
							(streamKey xor streamSalt) xor
							(streamMask.toLong() xor streamSalt).toInt().toLong() xor
							(streamChar.code.toLong() xor streamSalt).toInt().toChar().code.toLong()
					result[index] = value.toInt().toChar()
					state.index = index + 1
				}
				return String(result).intern()
			}

			private fun decodeName(start: Byte, count: Int, offset: Byte): String {
				// Builds length = 1 - 2 × count bytes: the first is start + 65, and each later
				// byte subtracts nameBytes at a running index that starts at 4 - 4 × offset, e.g.
				// count 0 gives one byte and never reads nameBytes.
				var index = 4 - offset * 4
				val length = 1 - count * 2
				var value = start + 65
				val result = ByteArray(length)
				var position = 0
				while (true) {
					result[position] = value.toByte()
					if (++position == length) {
						// asciiString reads each byte as unsigned, so negative bytes become
						// characters 128–255.
						return asciiString(result)
					}
					val next = nameBytes[index]
					index++
					value = -next + value
				}
			}
		}
	}

	companion object {

		/**
		 * keyBytes feeds decodeBytesToString, keyInts is the source of the key schedule in
		 * decodeInts, and the low two bits of keySeed pick a name byte there.
		 */
		private var keyBytes = ByteArray(0)

		private var keySeed = 78

		private var keyInts = IntArray(0)

		/**
		 * Decodes into a one-slot array and casts its only element; decodeInts sets target[0]
		 * whenever it returns normally.
		 */
		private fun decodeString(src: IntArray, length: Int): String {
			val target = arrayOfNulls<Any>(1)
			decodeInts(src, length, target)
			return (target[0] as String).intern()
		}

		private fun decodeBytesToString(src: Byte, salt: Byte, param: Short): String {
			// Uses the same difference chain as decodeName but starts from 70 - src with length 2
			// × param + 1; index is incremented before each read, so the first byte read is
			// keyBytes[4 - 2 × salt], and param 0 gives one character without reading keyBytes.
			var value = 70 - src
			val length = param * 2 + 1
			var index = 3 - salt * 2
			val result = ByteArray(length)
			var position = 0
			while (true) {
				result[position++] = value.toByte()
				if (position == length) {
					return asciiString(result)
				}
				index++
				value = -keyBytes[index] + value
			}
		}

		/** Decodes a string from 32-bit blocks with a 16-round Feistel scheme over the transformed key schedule. */
		private fun decodeInts(src: IntArray, seed: Int, target: Array<Any?>) {
			val state = BlockCipherState()
			val block = CharArray(4)
			// Two output characters per input Int; src must have an even size because each step
			// reads src[position + 1].
			val output = CharArray(src.size * 2)
			val firstSource = keyInts
			val firstKeys = IntArray(firstSource.size)
			// keyInts goes twice through the same reflective helper; the first result only sets
			// the size of keys, and the second is copied into it.
			for (index in firstSource.indices) {
				val key = firstSource[index]
				firstKeys[index] = unwrapped {
					var method = MethodRegistry.lookup(135063419)
					if (method == null) {
						val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
						val nameByte = 3.toByte()
						val nameSalt = (nameByte - 3).toByte()
						method = MethodRegistry.create(
							signOf(degrees) + 1799,
							84 - android.os.Process.getGidForName(""),
							(android.os.Process.getElapsedCpuTime().sign - 1).toChar(),
							-489835711, false, decodeBytesToString(nameByte, nameSalt, nameSalt.toShort()),
							arrayOf<Class<*>>(Int::class.java)
						)
					}
					(method as Method).invoke(null, key) as Int
				}
			}
			val keys = IntArray(firstKeys.size)
			val secondSource = keyInts
			val secondKeys = IntArray(secondSource.size)
			for (index in secondSource.indices) {
				val key = secondSource[index]
				secondKeys[index] = unwrapped {
					var method = MethodRegistry.lookup(135063419)
					if (method == null) {
						val nameByte = 3.toByte()
						val nameSalt = (nameByte - 3).toByte()
						method = MethodRegistry.create(
							signOf(ViewConfiguration.getScrollFriction()) + 1798,
							TextUtils.lastIndexOf("", '0', 0, 0) + 86,
							(1 - ViewConfiguration.getGlobalActionKeyTimeout().sign).toChar(),
							-489835711, false, decodeBytesToString(nameByte, nameSalt, nameSalt.toShort()),
							arrayOf<Class<*>>(Int::class.java)
						)
					}
					(method as Method).invoke(null, key) as Int
				}
			}
			System.arraycopy(secondKeys, 0, keys, 0, firstKeys.size)
			state.index = 0
			while (state.index < src.size) {
				val position = state.index
				// Each Int is split into its high and low 16-bit chars and rejoined, so left and
				// right equal src[position] and src[position + 1], e.g. 0x00010002 gives chars 1
				// and 2.
				block[0] = (src[position] shr 16).toChar()
				block[1] = src[position].toChar()
				block[2] = (src[position + 1] shr 16).toChar()
				block[3] = src[position + 1].toChar()
				state.left = (block[0].code shl 16) + block[1].code
				state.right = (block[2].code shl 16) + block[3].code
				// Keys are permuted before the rounds and again after the block, so each block
				// starts from the schedule the previous block left.
				BlockCipherState.permuteKeys(keys)
				// keys needs at least 18 entries: 0–15 for the rounds, plus 16 and 17 for the
				// final XORs.
				for (round in 0 until 16) {
					state.left = state.left xor keys[round]
					val mixed = BlockCipherState.mixHalf(state.left)
					// A reflective helper combines the mixed half with state to give the new right
					// half, and the old right half becomes the new left.
					val next = unwrapped {
						var method = MethodRegistry.lookup(-1001374723)
						if (method == null) {
							val nameByte = (keySeed and 3).toByte()
							val nameSalt = (nameByte - 2).toByte()
							method = MethodRegistry.create(
								2471 - java.lang.Long.compare(SystemClock.currentThreadTimeMillis(), -1L),
								TextUtils.indexOf("", '0', 0) + 44,
								KeyEvent.getDeadChar(0, 0).toChar(),
								781283271, false, decodeBytesToString(nameByte, nameSalt, nameSalt.toShort()),
								arrayOf<Class<*>>(Any::class.java, Int::class.java, Any::class.java, Any::class.java)
							)
						}
						(method as Method).invoke(null, state, mixed, state, state) as Int
					}
					state.left = state.right
					state.right = next
				}
				// Undoes the swap from the last round, then XORs the halves with keys[16] and
				// keys[17] before splitting them back into four chars.
				val left = state.left
				val right = state.right
				state.left = right
				state.right = left
				val newRight = left xor keys[16]
				state.right = newRight
				val newLeft = right xor keys[17]
				state.left = newLeft
				block[0] = (newLeft ushr 16).toChar()
				block[1] = newLeft.toChar()
				block[2] = (newRight ushr 16).toChar()
				block[3] = newRight.toChar()
				BlockCipherState.permuteKeys(keys)
				// Output is written from twice state.index, so if the closing helper advances the
				// index by two, the block from src[2..3] lands in output[4..7].
				val at = state.index
				output[at * 2] = block[0]
				output[at * 2 + 1] = block[1]
				output[at * 2 + 2] = block[2]
				output[at * 2 + 3] = block[3]
				// Nothing else in this loop advances state.index, so the loop can end only through
				// this helper's effect on state.
				unwrapped {
					var method = MethodRegistry.lookup(-2063145078)
					if (method == null) {
						val nameByte = 0.toByte()
						method = MethodRegistry.create(
							TextUtils.indexOf("", '0') + 1524,
							(ViewConfiguration.getScrollDefaultDelay() shr 16) + 41,
							(35846 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
							1875358640, false, decodeBytesToString(nameByte, nameByte, nameByte.toShort()),
							arrayOf<Class<*>>(Any::class.java, Any::class.java)
						)
					}
					(method as Method).invoke(null, state, state)
				}
			}
			// seed is the number of characters kept from output, e.g. 6 keeps the first six of the
			// eight chars made from four Ints.
			target[0] = String(output, 0, seed)
		}
	}
}

/** Runs a reflective call and rethrows the wrapped cause when there is one. */
private inline fun <T> unwrapped(block: () -> T): T {
	// Method.invoke wraps an exception thrown by the target in InvocationTargetException;
	// rethrowing its cause surfaces the real error, and an exception with no cause is rethrown as
	// it is.
	try {
		return block()
	} catch (e: Throwable) {
		throw e.cause ?: e
	}
}

/** Builds a string whose characters are the unsigned values of the given bytes. */
private fun asciiString(bytes: ByteArray): String {
	// Masks each byte with 0xff, so byte -1 becomes character 255 instead of a sign-extended
	// value.
	return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
}

/**
 * Sign of a float as -1, 0 or 1; NaN fails every comparison and gives -1, while -0f equals 0f and
 * gives 0.
 */
private fun signOf(value: Float): Int = if (value > 0f) 1 else if (value == 0f) 0 else -1

/**
 * Double version with the same results for NaN and negative zero.
 */
private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1
