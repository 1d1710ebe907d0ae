/*
 * Models one media record for analysis, with Gson mapping each nullable property to its JSON key
 * and leaving absent keys as null. equals and hashCode cover every property, so two records match
 * only when all fourteen values match. toString writes a label before each value, and each label
 * is built at call time by decodePairs or decodeShifted from arguments computed through Android
 * platform calls. Both decoders fetch helper methods from MethodCache by numeric id, resolving and
 * invoking them by reflection on a miss, with methodName supplying the name, and both read keys
 * and tables held in the companion object.
 */
package com.zenmebex.liveness.sdk.network.model

import com.google.gson.annotations.SerializedName
import com.zenmebex.internal.CharPairState
import com.zenmebex.internal.IntMath
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.ShiftState
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Структура с информацией о медиафайле для анализа.
 */
internal data class Media(
    /**
     * Время создания файла
     */
    @SerializedName("time_created")
    val timeCreated: Double? = null,

    /**
     * Время последнего обновления файла
     */
    @SerializedName("time_updated")
    val timeUpdated: Double? = null,

    /**
     * Метаданные файла
     */
    @SerializedName("meta_data")
    val metaData: MetaData? = null,

    /**
     * Идентификатор из файла
     */
    @SerializedName("media_id")
    val mediaId: String? = null,

    /**
     * Тип файла
     */
    @SerializedName("media_type")
    val mediaType: String? = null,

    /**
     * Данные из метаданных файла
     */
    @SerializedName("info")
    val info: Info? = null,

    /**
     * Теги, которые можно добавлять к файлам
     */
    @SerializedName("tags")
    val tags: List<String>? = null,
    /**
     * Название файла загруженного клиентом
     */
    @SerializedName("original_name")
    val originalName: String? = null,

    /**
     * ID видео файла, если такой был загружен
     */
    @SerializedName("video_id")
    val videoId: String? = null,

    /**
     * Ссылка на видео файл
     */
    @SerializedName("video_url")
    val videoUrl: String? = null,

    /**
     * Ссылка на уменьшенную копию видео файла
     */
    @SerializedName("preview_url")
    val previewUrl: String? = null,

    /**
     * ID изображения
     */
    @SerializedName("image_id")
    val imageId: String? = null,

    /**
     * Ссылка на исходное изображение
     */
    @SerializedName("original_url")
    val originalUrl: String? = null,

    /**
     * Ссылка на уменьшенную копию изображения
     */
    @SerializedName("thumb_url")
    val thumbUrl: String? = null
) {
    /**
     * Companion state is shared by every Media instance and is mutable; the decoders read it on
     * each toString call and never write it back, so a change here changes every label produced
     * afterwards.
     */
    companion object {
        /**
         * Running-sum source for methodName: from a start index derived from its second argument,
         * each byte read is added to the previous output byte; methodName takes a different start
         * path when this is null.
         */
        private var nameBytes: ByteArray? = byteArrayOf()

        private var nameSeed = 50

        /**
         * Read as a grid of width key (cell = row * key + column); decodePairs maps each entry
         * through a resolved helper into a fresh array on every call, so this array itself is
         * never changed. If null, no copy is made and the first lookup that needs the grid throws.
         */
        private var pairTable: CharArray? = charArrayOf()

        /**
         * Passed through the same one-int helper as the grid entries; the resulting char code is
         * both the grid width and an argument to the column and index helpers.
         */
        private var pairKey = '\u1344'

        /**
         * Second argument, next to each shifted character, to the helper that yields every
         * character in decodeShifted.
         */
        private var transformKey = 1255640642

        /**
         * Returns 1, 0 or -1; NaN fails both comparisons and yields -1. Feeds the arithmetic that
         * builds MethodCache.resolve arguments and decoder parameters.
         */
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /**
         * Long variant with the same 1, 0, -1 result; Long.MIN_VALUE gives -1, since nothing is
         * negated.
         */
        private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

        // Decodes a label from character pairs looked up in the substitution table.
        private fun decodePairs(shift: Byte, length: Int, encoded: String?): String {
            // A null encoded string is only dereferenced through source!!, so it throws
            // NullPointerException as soon as length is above zero.
            val source = encoded?.toCharArray()
            // The pair state is the only channel between this loop and the reflective helpers,
            // which receive it as plain Object arguments; the row and column fields read below are
            // not assigned here before their first read, so their values come from what those
            // helpers leave in it.
            val state = CharPairState()
            var table = pairTable
            val intType = Integer.TYPE
            if (table != null) {
                val decodedTable = CharArray(table.size)
                for (index in table.indices) {
                    val tableChar = table[index]
                    decodedTable[index] = try {
                        // Id 1934443532 is looked up here and again for the key below with the
                        // same name and parameter type, so after the first miss both reads use one
                        // cached Method.
                        var method = MethodCache.get(1934443532)
                        if (method == null) {
                            method = MethodCache.resolve(
                                signOf(SystemClock.uptimeMillis()) + 4651,
                                40 - Color.argb(0, 0, 0, 0),
                                signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)).toChar(),
                                -1718874058, false, methodName(0, 0, 5), arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, tableChar.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps any exception thrown by the target in
                        // InvocationTargetException; rethrowing its cause hands the target's own
                        // exception to the caller, falling back to the wrapper when there is no
                        // cause.
                        throw e.cause ?: e
                    }
                }
                table = decodedTable
            }
            // key.code is the grid width: a cell at row r and column c sits at r * key.code + c.
            val key = try {
                var method = MethodCache.get(1934443532)
                if (method == null) {
                    method = MethodCache.resolve(
                        4652 - View.getDefaultSize(0, 0),
                        40 - View.MeasureSpec.getSize(0),
                        TextUtils.indexOf("", "", 0).toChar(),
                        -1718874058, false, methodName(0, 0, 5), arrayOf<Class<*>>(intType)
                    )
                }
                (method as Method).invoke(null, pairKey.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val decoded = CharArray(length)
            val pairedLength: Int
            // An odd length leaves the last character without a partner, so it is decoded alone by
            // subtracting shift. Example: length 7 gives pairedLength 6, pairs at 0-1, 2-3 and
            // 4-5, and index 6 becomes source[6] minus shift.
            if (length % 2 != 0) {
                pairedLength = length - 1
                decoded[pairedLength] = (source!![pairedLength].code - shift).toChar()
            } else {
                pairedLength = length
            }
            // With length 0 or 1 no pair exists and only the final XOR pass runs.
            if (pairedLength > 1) {
                state.position = 0
                while (state.position < pairedLength) {
                    val position = state.position
                    val first = source!![position]
                    state.firstChar = first
                    val second = source[position + 1]
                    state.secondChar = second
                    // Two identical characters skip the grid and are each lowered by shift, like
                    // an odd trailing character.
                    if (first == second) {
                        decoded[position] = (first.code - shift).toChar()
                        decoded[position + 1] = (second.code - shift).toChar()
                    } else {
                        // Returns the column compared with firstColumn below; the same state
                        // object and key fill every argument slot, and the result picks which of
                        // three lookups fills the pair.
                        val column = try {
                            var method = MethodCache.get(-1112602864)
                            if (method == null) {
                                val objectType = Any::class.java
                                method = MethodCache.resolve(
                                    1565 - signOf(ViewConfiguration.getGlobalActionKeyTimeout()),
                                    Color.red(0) + 37,
                                    TextUtils.getOffsetAfter("", 0).toChar(),
                                    1466848042, false, methodName(0, 0, 7),
                                    arrayOf<Class<*>>(
                                        objectType, objectType, intType, objectType, objectType, intType, objectType,
                                        objectType, intType, objectType, objectType, intType, objectType
                                    )
                                )
                            }
                            (method as Method).invoke(
                                null, state, state, key.code, state, state, key.code, state, state, key.code,
                                state, state, key.code, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val firstColumn = state.firstColumn
                        // Column match: the first output comes from the helper-computed index, the
                        // second from secondRow and firstColumn. Example: width 5, secondRow 2,
                        // firstColumn 3 gives 2 * 5 + 3 = 13.
                        if (column == firstColumn) {
                            val index = try {
                                var method = MethodCache.get(-733282636)
                                if (method == null) {
                                    val objectType = Any::class.java
                                    method = MethodCache.resolve(
                                        3443 - signOf(TypedValue.complexToFloat(0)),
                                        signOf(AudioTrack.getMaxVolume()) + 44,
                                        ((ViewConfiguration.getFadingEdgeLength() shr 16) + 11314).toChar(),
                                        1049340558, false, methodName(0, 0, 9),
                                        arrayOf<Class<*>>(
                                            objectType, objectType, intType, intType, objectType, objectType,
                                            intType, intType, objectType, intType, objectType
                                        )
                                    )
                                }
                                (method as Method).invoke(
                                    null, state, state, key.code, key.code, state, state, key.code, key.code,
                                    state, key.code, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * key.code + state.firstColumn
                            val current = state.position
                            decoded[current] = table!![index]
                            decoded[current + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: both columns are moved with IntMath.wrap and written back
                            // to state, then crossed, so the first output uses the second
                            // character's new column and the second output uses the first's.
                            if (firstRow == secondRow) {
                                val newSecondColumn = IntMath.wrap(state.secondColumn, key.code, 1, key.code)
                                state.secondColumn = newSecondColumn
                                val newFirstColumn = IntMath.wrap(firstColumn, key.code, 1, key.code)
                                state.firstColumn = newFirstColumn
                                val current = state.position
                                decoded[current] = table!![firstRow * key.code + newSecondColumn]
                                decoded[current + 1] = table[secondRow * key.code + newFirstColumn]
                            } else {
                                val secondIndex = secondRow * key.code + state.secondColumn
                                val current = state.position
                                decoded[current] = table!![firstRow * key.code + firstColumn]
                                decoded[current + 1] = table[secondIndex]
                            }
                        }
                    }
                    // Pairs are consumed two at a time; pairedLength is even, so position never
                    // lands on an unpaired index inside the loop.
                    state.position += 2
                }
            }
            // Runs over every output position, identical pairs and the odd trailing character
            // included, after all lookups are done; XOR with the same constant twice restores the
            // input.
            for (index in 0 until length) {
                decoded[index] = (decoded[index].code xor 0x359a).toChar()
            }
            return String(decoded)
        }

        // Decodes a label by shifting each character, rotating the result and optionally reversing it.
        private fun decodeShifted(length: Int, reverse: Boolean, offset: Int, encoded: String?, rotation: Int): String {
            // As in decodePairs, a null encoded string throws once length is above zero.
            val source = encoded?.toCharArray()
            val state = ShiftState()
            var decoded = CharArray(length)
            val objectType = Any::class.java
            state.position = 0
            while (state.position < length) {
                val position = state.position
                val current = source!![position]
                state.current = current
                // Adding offset and converting to Char keeps the low 16 bits; example: offset 198
                // and code 10 give 208.
                val shifted = (offset + current.code).toChar()
                decoded[position] = shifted
                val key = transformKey
                // The shifted char stored just above is at once replaced by the helper's result
                // for the shifted code and transformKey; only the helper's output survives.
                decoded[position] = try {
                    var method = MethodCache.get(2116983379)
                    if (method == null) {
                        method = MethodCache.resolve(
                            5326 - (android.os.Process.myTid() shr 22),
                            KeyEvent.getModifierMetaStateMask().toByte() + 44,
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 29029).toChar(),
                            -1796223383, false, methodName(0, 0, 0),
                            arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE)
                        )
                    }
                    (method as Method).invoke(null, shifted.code, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The loop body never advances state.position itself, so this helper, invoked with
                // the shared state, is what must move the loop forward; its return value is
                // ignored.
                try {
                    var method = MethodCache.get(97372616)
                    if (method == null) {
                        method = MethodCache.resolve(
                            1220 - signOf(android.os.Process.getElapsedCpuTime()),
                            56 - Gravity.getAbsoluteGravity(0, 0),
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                            -284385806, false, methodName(0, 0, 6), arrayOf<Class<*>>(objectType, objectType)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Left rotation: the first rotation characters move to the end. Example: length 5,
            // rotation 2 turns abcde into cdeab. A rotation above length makes an arraycopy length
            // negative and throws IndexOutOfBoundsException; rotation equal to length leaves the
            // array as it was.
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(decoded, 0, copy, 0, length)
                System.arraycopy(copy, 0, decoded, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, decoded, 0, length - state.shift)
            }
            // Reversal runs after rotation, so cdeab from the example above becomes baedc.
            if (reverse) {
                val reversed = CharArray(length)
                state.position = 0
                while (state.position < length) {
                    val position = state.position
                    reversed[position] = decoded[length - position - 1]
                    try {
                        // Same cache id as the shift loop, so both loops reuse one resolved
                        // Method, and here too that helper must advance state.position.
                        var method = MethodCache.get(97372616)
                        if (method == null) {
                            method = MethodCache.resolve(
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 1219,
                                56 - signOf(PointF.length(0.0f, 0.0f)),
                                (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                                -284385806, false, methodName(0, 0, 6), arrayOf<Class<*>>(objectType, objectType)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // reversed replaces decoded only after every position has been filled.
                decoded = reversed
            }
            return String(decoded)
        }

        /**
         * Builds a name of first * 2 + 1 bytes: when nameBytes is not null the first byte is third
         * + 102, and each later byte adds the next nameBytes entry, from index 4 - second * 4, to
         * the running value. Every call in this class passes first 0, so size is 1 and the loop
         * returns after one byte; methodName(0, 0, 5) yields one character with code 107.
         */
        private fun methodName(first: Short, second: Short, third: Short): String {
            var index = 4 - second * 4
            var value = third + 102
            val size = first * 2 + 1
            val bytes = nameBytes
            val result = ByteArray(size)
            var count: Int
            // When nameBytes is null the first byte becomes index + size instead and the start
            // index moves up by one; with size 1 the loop returns before nameBytes is
            // dereferenced.
            if (bytes == null) {
                var next = index
                next++
                value = index + size
                index = next
                count = 0
            } else {
                count = 0
            }
            while (true) {
                val nextCount = count + 1
                // toByte keeps only the low 8 bits, so a running sum past 127 wraps into a
                // negative byte.
                result[count] = value.toByte()
                if (nextCount == size) {
                    // Each byte becomes the character with the same low byte and a zero high byte.
                    return String(result, Charsets.ISO_8859_1)
                }
                val b = bytes!![index]
                index++
                value += b
                count = nextCount
            }
        }
    }

    /**
     * Compares in declaration order and returns false at the first mismatch; metaData and info use
     * their own equals, and tags is compared as a List, element by element and order-sensitive.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Media) return false

        if (timeCreated != other.timeCreated) return false
        if (timeUpdated != other.timeUpdated) return false
        if (metaData != other.metaData) return false
        if (mediaId != other.mediaId) return false
        if (mediaType != other.mediaType) return false
        if (info != other.info) return false
        if (tags != other.tags) return false
        if (originalName != other.originalName) return false
        if (videoId != other.videoId) return false
        if (videoUrl != other.videoUrl) return false
        if (previewUrl != other.previewUrl) return false
        if (imageId != other.imageId) return false
        if (originalUrl != other.originalUrl) return false
        if (thumbUrl != other.thumbUrl) return false

        return true
    }

    /**
     * A 31-based fold over the same properties as equals, in declaration order, with null counting
     * as 0. Example: only mediaId set, with hash h, gives h * 31^10, since ten properties follow
     * it, with Int overflow wrapping.
     */
    override fun hashCode(): Int {
        var result = timeCreated?.hashCode() ?: 0
        result = 31 * result + (timeUpdated?.hashCode() ?: 0)
        result = 31 * result + (metaData?.hashCode() ?: 0)
        result = 31 * result + (mediaId?.hashCode() ?: 0)
        result = 31 * result + (mediaType?.hashCode() ?: 0)
        result = 31 * result + (info?.hashCode() ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (originalName?.hashCode() ?: 0)
        result = 31 * result + (videoId?.hashCode() ?: 0)
        result = 31 * result + (videoUrl?.hashCode() ?: 0)
        result = 31 * result + (previewUrl?.hashCode() ?: 0)
        result = 31 * result + (imageId?.hashCode() ?: 0)
        result = 31 * result + (originalUrl?.hashCode() ?: 0)
        result = 31 * result + (thumbUrl?.hashCode() ?: 0)
        return result
    }

    /**
     * Labels are decoded anew on every call, which may resolve helpers by reflection on a cache
     * miss, and are interned so repeated calls share one pooled String per distinct label. Values
     * follow in declaration order, a null value prints as null, and the text closes with ')'.
     */
    override fun toString(): String {
        return buildString {
            append(
                decodePairs(
                    (39 - signOf(TypedValue.complexToFloat(0))).toByte(),
                    18 - (ViewConfiguration.getTouchSlop() shr 8), ""
                ).intern()
            ).append(timeCreated)
            append(
                decodeShifted(
                    14 - TextUtils.getOffsetAfter("", 0), true,
                    198 - signOf(ExpandableListView.getPackedPositionForChild(0, 0)), "",
                    6 - TextUtils.getOffsetBefore("", 0)
                ).intern()
            ).append(timeUpdated)
            append(
                decodeShifted(
                    KeyEvent.normalizeMetaState(0) + 11, false,
                    194 - signOf(ViewConfiguration.getZoomControlsTimeout()), "",
                    10 - MotionEvent.axisFromString("")
                ).intern()
            ).append(metaData)
            append(
                decodePairs(
                    (73 - TextUtils.indexOf("", "")).toByte(),
                    10 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), ""
                ).intern()
            ).append(mediaId)
            append(
                decodeShifted(
                    12 - Drawable.resolveOpacity(0, 0), true,
                    195 - signOf(ExpandableListView.getPackedPositionForChild(0, 0)), "",
                    KeyEvent.keyCodeFromString("") + 2
                ).intern()
            ).append(mediaType)
            append(
                decodePairs(
                    (Gravity.getAbsoluteGravity(0, 0) + 85).toByte(),
                    7 - signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)), ""
                ).intern()
            ).append(info)
            append(
                decodeShifted(
                    8 - signOf(AudioTrack.getMaxVolume()), false,
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 189, "",
                    TextUtils.indexOf("", '0', 0) + 3
                ).intern()
            ).append(tags)
            append(
                decodeShifted(
                    15 - TextUtils.getOffsetBefore("", 0), false,
                    199 - Color.blue(0), "",
                    (android.os.Process.myPid() shr 22) + 7
                ).intern()
            ).append(originalName)
            append(
                decodePairs(
                    ((ViewConfiguration.getJumpTapTimeout() shr 16) + 109).toByte(),
                    10 - Color.red(0), ""
                ).intern()
            ).append(videoId)
            append(
                decodePairs(
                    (10 - KeyEvent.keyCodeFromString("")).toByte(),
                    TextUtils.getOffsetAfter("", 0) + 11, ""
                ).intern()
            ).append(videoUrl)
            append(
                decodePairs(
                    ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 114).toByte(),
                    13 - Gravity.getAbsoluteGravity(0, 0), ""
                ).intern()
            ).append(previewUrl)
            append(
                decodeShifted(
                    android.os.Process.getGidForName("") + 11, false,
                    signOf(AudioTrack.getMinVolume()) + 190, "",
                    signOf(ExpandableListView.getPackedPositionForGroup(0)) + 1
                ).intern()
            ).append(imageId)
            append(
                decodeShifted(
                    14 - (ViewConfiguration.getPressedStateDuration() shr 16), false,
                    200 - View.combineMeasuredStates(0, 0), "",
                    10 - View.resolveSizeAndState(0, 0, 0)
                ).intern()
            ).append(originalUrl)
            // thumbUrl is the last property, so its value is the one directly followed by the
            // closing parenthesis.
            append(
                decodePairs(
                    (ImageFormat.getBitsPerPixel(0) + 63).toByte(),
                    10 - TextUtils.lastIndexOf("", '0', 0), ""
                ).intern()
            ).append(thumbUrl)
            append(')')
        }
    }
}
