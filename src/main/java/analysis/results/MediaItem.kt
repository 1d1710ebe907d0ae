/*
 * Holds an optional OzAbstractMedia plus an id, a type, a tag list and a name, and gives them Gson
 * JSON keys, Parcelable support, equality, hashing and a text form. Most members also advance two
 * counters shared by every instance in the companion, each kept in 0..127 by modulo 128, so a
 * call's path can depend on earlier calls. toString takes its labels from decodeString, which
 * remaps charTable through methods looked up reflectively via MethodCache and then reads the
 * encoded bytes backwards. Companion init fills nameTable and charTable once, before CREATOR or
 * any decoding is used.
 */
package analysis.results

import com.google.gson.annotations.SerializedName
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.DecodeCursor
import com.zenmebex.internal.MethodCache
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import java.lang.reflect.Method

/**
 * Every property defaults to null, so any subset can be given, and the internal constructor limits
 * direct creation to this module. The SerializedName keys fix the JSON names, so renaming a
 * property leaves Gson input and output unchanged.
 */
data class MediaItem internal constructor(
    @SerializedName("oz_media")
    private val media: OzAbstractMedia? = null,
    @SerializedName("media_id")
    private val mediaId: String? = null,
    @SerializedName("media_type")
    private val mediaType: String? = null,
    @SerializedName("tags")
    private val tags: List<String>? = null,
    @SerializedName("original_name")
    private val originalName: String? = null
) : Parcelable {

    fun getMediaId(): String? {
        // Starting from the initial secondaryCounter of 1, next is 122 and primaryCounter becomes
        // 122; 122 is even, so the else branch returns mediaId.
        val next = secondaryCounter + 121
        primaryCounter = next % 128
        return when (next % 2 != 0) {
            true -> {
                var dividend = 58
                dividend /= 0
                mediaId
            }

            else -> mediaId
        }
    }

    fun getMedia(): OzAbstractMedia? {
        // With secondaryCounter at 1, first is 124, so primaryCounter becomes 124 and the even
        // value selects media.
        val first = secondaryCounter + 123
        var next = first % 128
        primaryCounter = next
        val obj = when (first % 2 != 0) {
            true -> throw NullPointerException()
            else -> media
        }
        // From 124, next becomes 161 and secondaryCounter 161 % 128 = 33; 161 is odd, so the media
        // chosen above is returned.
        next += 37
        secondaryCounter = next % 128
        return when (next % 2 == 0) {
            true -> throw NullPointerException()
            else -> obj
        }
    }

    override fun describeContents(): Int {
        // Both counters advance: from secondaryCounter 1, primaryCounter becomes 22 and
        // secondaryCounter (22 + 123) % 128 = 17. Returning 0 reports no special contents such as
        // file descriptors.
        primaryCounter = (secondaryCounter + 21) % 128
        secondaryCounter = (primaryCounter + 123) % 128
        return 0
    }

    override fun equals(other: Any?): Boolean {
        // The same reference is equal without comparing any property or touching the counters.
        if (this === other) return true
        val sameType = when (other is MediaItem) {
            false -> {
                secondaryCounter = (9 + primaryCounter + 82) % 128
                false
            }

            else -> true
        }
        if (!sameType) return false
        // The smart cast is safe here, because a non-MediaItem has already returned false.
        other as MediaItem
        // All five properties are compared in declaration order with ==, so two nulls count as
        // equal, and the first difference ends the check.
        if (media != other.media) return false
        if (mediaId != other.mediaId) return false
        if (mediaType != other.mediaType) {
            secondaryCounter = (14 + primaryCounter + 69) % 128
            return false
        }
        if (tags != other.tags) return false
        if (originalName != other.originalName) return false
        secondaryCounter = (26 + primaryCounter + 95) % 128
        return true
    }

    override fun hashCode(): Int {
        // Uses the same five properties as equals, so equal items hash alike; each null adds 0,
        // and an item with every property null hashes to 0.
        var result = media?.hashCode() ?: 0
        result = 31 * result + (mediaId?.hashCode() ?: 0)
        // The 31 multiplier makes the result depend on position, so the same strings held as
        // mediaId or as mediaType give different hashes.
        result = 31 * result + (mediaType?.let {
            primaryCounter = (secondaryCounter + 47) % 128
            it.hashCode()
        } ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (originalName?.let {
            secondaryCounter = (primaryCounter + 45) % 128
            it.hashCode()
        } ?: run {
            primaryCounter = (secondaryCounter + 99) % 128
            0
        })
        return result
    }

    override fun toString(): String {
        val builder = StringBuilder()
        // Each label is decoded into a one-element array and interned before it is appended, and
        // each property's value follows its label.
        val firstOffset = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 127
        val firstOut = arrayOfNulls<Any>(1)
        decodeString("", firstOffset, firstOut)
        val withMedia = builder.append((firstOut[0] as String).intern()).append(media)
        val secondOffset = 127 - KeyEvent.keyCodeFromString("")
        val secondOut = arrayOfNulls<Any>(1)
        decodeString("", secondOffset, secondOut)
        val withMediaId = withMedia.append((secondOut[0] as String).intern()).append(mediaId)
        // MeasureSpec.getMode(0) is 0, so this offset is 127.
        val thirdOffset = 127 - View.MeasureSpec.getMode(0)
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString("", thirdOffset, thirdOut)
        val withMediaType = withMediaId.append((thirdOut[0] as String).intern()).append(mediaType)
        // TextUtils.lastIndexOf on an empty string returns -1, so this offset is 126 + 1 = 127.
        val fourthOffset = 126 - TextUtils.lastIndexOf("", '0', 0)
        val fourthOut = arrayOfNulls<Any>(1)
        decodeString("", fourthOffset, fourthOut)
        val withTags = withMediaType.append((fourthOut[0] as String).intern()).append(tags)
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // Only the sign of the elapsed time is used, so a positive reading gives 126 + 1 = 127.
        val fifthOffset = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 126
        val fifthOut = arrayOfNulls<Any>(1)
        decodeString("", fifthOffset, fifthOut)
        // The closing parenthesis is appended here, after originalName.
        val text = withTags.append((fifthOut[0] as String).intern()).append(originalName).append(")").toString()
        val next = primaryCounter + 53
        secondaryCounter = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return text
    }

    /**
     * Writes media, mediaId, mediaType, tags, then originalName; CREATOR reads them back in this
     * exact order, so changing one side without the other shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        primaryCounter = (secondaryCounter + 7) % 128
        // Passing flags along lets the nested media apply the same parcel flags to its own fields.
        parcel.writeParcelable(media, flags)
        parcel.writeString(mediaId)
        parcel.writeString(mediaType)
        parcel.writeStringList(tags)
        parcel.writeString(originalName)
        secondaryCounter = (primaryCounter + 9) % 128
    }

    /**
     * All fields here are JvmField or JvmStatic, so Java sees them as plain static members, and
     * their state is shared by every instance and every thread without locking.
     */
    companion object {
        @JvmField
        var charTable: CharArray? = null

        @JvmField
        var charShift: Int = 0

        @JvmField
        var useCharMode: Boolean = false

        @JvmField
        var useByteMode: Boolean = false

        @JvmField
        var nameTable: ByteArray? = null

        /**
         * These two counters are advanced only inside decodeString and are separate from the
         * primary and secondary counters that the instance methods update.
         */
        @JvmField
        var decodePrimaryCounter: Int = 0

        @JvmField
        var decodeSecondaryCounter: Int = 1

        @JvmField
        var primaryCounter: Int = 0

        @JvmField
        var secondaryCounter: Int = 1

        /**
         * This block runs after the counters above and before CREATOR is built, so both tables are
         * assigned before any parcel or decode call.
         */
        init {
            initNameTable()
            initCharTable()
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaItem> {
            // Media is read with MediaItem's class loader so that its concrete Parcelable class
            // can be found, and the tags come back as a new ArrayList.
            override fun createFromParcel(parcel: Parcel): MediaItem {
                return MediaItem(
                    parcel.readParcelable(MediaItem::class.java.classLoader),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.createStringArrayList(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<MediaItem?> {
                return arrayOfNulls(size)
            }

        }

        // Builds a short name from nameTable, starting at a value derived from seed.
        @JvmStatic
        fun decodeName(first: Byte, second: Byte, seed: Short): String {
            // With first 0 the output length is 1 - 0 * 4 = 1, so the loop stores seed + 114 as
            // the only byte and returns before reading nameTable.
            var index = 4 - second * 3
            val length = 1 - first * 4
            var value = seed + 114
            val out = ByteArray(length)
            val table = nameTable
            var pos: Int
            // If nameTable is null, the start value becomes index + length instead of the seed,
            // and index moves one step ahead.
            if (table == null) {
                var nextIndex = index
                nextIndex++
                value = index + length
                index = nextIndex
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                val next = pos + 1
                out[pos] = value.toByte()
                if (next == length) {
                    return String(out, Charsets.ISO_8859_1)
                }
                // For longer outputs, each following byte is the previous value plus the next
                // nameTable entry, a running sum read from the start index.
                val delta = table!![index]
                index++
                value = delta + value
                pos = next
            }
        }

        // Decodes an encoded string into out[0]; helper methods are resolved reflectively.
        @JvmStatic
        fun decodeString(encoded: String, offset: Int, out: Array<Any?>) {
            val bytes = encoded.toByteArray(charset(""))
            val cursor = DecodeCursor()
            var table = charTable
            val intType = Int::class.java
            // Each char of charTable is passed as an int to a method found by key in MethodCache,
            // and the char results make a new local table, leaving charTable itself unchanged.
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (i in 0 until length) {
                    val source = table[i]
                    val charValue: Char
                    try {
                        val args = arrayOf<Any?>(source.code)
                        var method = MethodCache.lookup(-1689325443)
                        // A cache miss resolves the method from these computed arguments and a
                        // name built by decodeName, and it is expected to be cached under the same
                        // key for later calls.
                        if (method == null) {
                            val first = TextUtils.lastIndexOf("", '0', 0, 0) + 4374
                            val second = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 45
                            val third = (29075 - TextUtils.indexOf("", "", 0, 0)).toChar()
                            val nameFirst: Byte = 0
                            val nameSecond = nameFirst
                            method = MethodCache.resolve(
                                first, second, third, 1905239111, false,
                                decodeName(nameFirst, nameSecond, (nameSecond + 2).toByte().toShort()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps a failing target in an InvocationTargetException, so
                        // its cause is rethrown to surface the original error.
                        throw e.cause ?: e
                    }
                    mapped[i] = charValue
                }
                table = mapped
            }
            val shiftSeed = charShift
            val shift: Int
            try {
                val args = arrayOf<Any?>(shiftSeed)
                // A second cached method turns charShift into the shift that is subtracted from
                // every decoded char.
                var method = MethodCache.lookup(-1695856741)
                if (method == null) {
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val first = 2073 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
                    val second = 88 - (ViewConfiguration.getTapTimeout() shr 16)
                    val third = (Color.blue(0) + 64399).toChar()
                    val nameFirst: Byte = 0
                    val nameSecond = nameFirst
                    method = MethodCache.resolve(
                        first, second, third, 1881805729, false,
                        decodeName(nameFirst, nameSecond, nameSecond.toShort()),
                        arrayOf<Class<*>>(intType)
                    )
                }
                shift = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // In byte mode the bytes are read from the end: with three bytes, index 0 reads
            // bytes[2]. Each read byte plus offset indexes the remapped table, minus shift, and
            // the result is filled front to back.
            if (useByteMode) {
                cursor.length = bytes.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    decodeSecondaryCounter = (decodePrimaryCounter + 13) % 128
                    length--
                    result[index] = table!![bytes[length - index] + offset] - shift
                    // The method invoked here gets the cursor as both arguments, and it must
                    // advance cursor.index, because the loop ends only when index reaches
                    // cursor.length.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = MethodCache.lookup(13928228)
                        if (method == null) {
                            val first = 3188 - Color.alpha(0)
                            val second = (android.os.Process.myPid() shr 22) + 44
                            val third = (View.resolveSize(0, 0) + 9568).toChar()
                            val nameFirst: Byte = 0
                            val nameSecond = nameFirst
                            method = MethodCache.resolve(
                                first, second, third, -367668450, false,
                                decodeName(nameFirst, nameSecond, (nameSecond + 1).toByte().toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (useCharMode) {
                decodePrimaryCounter = (decodeSecondaryCounter + 29) % 128
                throw NullPointerException()
            }
            throw NullPointerException()
        }

        @JvmStatic
        fun initNameTable() {
            // decodeName reads this table only when it builds outputs longer than one byte.
            nameTable = byteArrayOf()
        }

        @JvmStatic
        fun initCharTable() {
            // Both modes are set to true here, so decodeString takes the byte-mode loop first.
            charTable = charArrayOf()
            charShift = 1898751148
            useCharMode = true
            useByteMode = true
        }
    }
}
