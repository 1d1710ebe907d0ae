/*
 * Holds an optional list of string-keyed maps, four optional integers and two optional
 * ParcelableConfig values, and moves them across Android Parcels. writeToParcel writes the fields
 * in declaration order, each as a presence int followed by its value when set, and
 * ParamsCreator.read reads them back in that same order, so the two must change together. equals
 * and hashCode cover all seven fields in the same order. toString joins labels from decodeString
 * with each field's text; decodeString runs 16 Feistel rounds using keys passed through methods
 * that MethodCache supplies. Most methods also step the companion counters stateEven and stateOdd,
 * which every instance shares.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Every property is a nullable val that defaults to null, so ItemListParams() with no arguments is
 * a valid instance and no field changes after construction.
 */
class ItemListParams(
    private val analyses: List<Map<String, Any?>>? = null,
    private val mediaSet: Int? = null,
    private val analysisRequestId: Int? = null,
    private val analysisId: Int? = null,
    private val extra: Int? = null,
    private val primaryConfig: ParcelableConfig? = null,
    private val secondaryConfig: ParcelableConfig? = null
) : Parcelable {

    /**
     * Each parameter defaults to the current value, so callers name only the fields they want to
     * change; the list and the configs are passed on as the same references, not duplicated.
     */
    fun copy(
        analyses: List<Map<String, Any?>>? = this.analyses,
        mediaSet: Int? = this.mediaSet,
        analysisRequestId: Int? = this.analysisRequestId,
        analysisId: Int? = this.analysisId,
        extra: Int? = this.extra,
        primaryConfig: ParcelableConfig? = this.primaryConfig,
        secondaryConfig: ParcelableConfig? = this.secondaryConfig
    ): ItemListParams {
        val params = ItemListParams(
            analyses, mediaSet, analysisRequestId, analysisId, extra, primaryConfig,
            secondaryConfig
        )
        // Only the shared counter changes here; the new instance is already built and does not
        // depend on it.
        stateOdd = (stateEven + 121) % 128
        return params
    }

    /**
     * Returns the stored list reference; the counter step alongside it has no effect on the
     * returned value.
     */
    fun analyses(): List<Map<String, Any?>>? {
        val even = stateEven
        val value = analyses
        stateOdd = (even + 83) % 128
        return value
    }

    /**
     * A result of 0 declares that the parcel written by writeToParcel carries no special objects
     * such as file descriptors.
     */
    override fun describeContents(): Int {
        stateEven = (stateOdd + 59) % 128
        return 0
    }

    /**
     * The outcome follows the parity of stateEven + 39: with stateEven at its initial 0 the step
     * is 39, which is odd, so the stored id is returned.
     */
    fun analysisRequestId(): Int? {
        val step = stateEven + 39
        stateOdd = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return analysisRequestId
    }

    /**
     * Checks identity first, then the type, then compares fields one at a time with ==, so lists
     * and maps are compared by content rather than by reference.
     */
    override fun equals(other: Any?): Boolean {
        val step = stateOdd + 39
        stateEven = step % 128
        if (step % 2 != 0) {
            76 / 0
            if (this === other) {
                return true
            }
        } else if (this === other) {
            return true
        }
        // Any other type, and null, gives false before any field is read.
        if (other !is ItemListParams) {
            return false
        }
        // List equality compares the maps pairwise in order, and map equality ignores entry order,
        // so the same maps in a different list order are unequal.
        if (analyses != other.analyses) {
            return false
        }
        if (mediaSet != other.mediaSet) {
            // This counter step runs only on the mediaSet mismatch path and does not change the
            // false result.
            stateOdd = (stateEven + 55) % 128
            return false
        }
        if (analysisRequestId != other.analysisRequestId) {
            return false
        }
        if (analysisId != other.analysisId) {
            val next = stateOdd + 93
            stateEven = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return false
        }
        if (extra != other.extra) {
            return false
        }
        if (primaryConfig != other.primaryConfig) {
            // Like the other counter steps in equals, this only updates shared state before
            // returning false.
            stateEven = (stateOdd + 13) % 128
            return false
        }
        if (secondaryConfig != other.secondaryConfig) {
            return false
        }
        return true
    }

    fun mediaSet(): Int? {
        val odd = (stateEven + 113) % 128
        stateOdd = odd
        val value = mediaSet
        val step = odd + 105
        stateEven = step % 128
        if (step % 2 != 0) {
            0 / 0
        }
        return value
    }

    fun primaryConfig(): ParcelableConfig? {
        val step = stateEven + 21
        var odd = step % 128
        stateOdd = odd
        val value: ParcelableConfig?
        if (step % 2 == 0) {
            value = primaryConfig
            44 / 0
        } else {
            value = primaryConfig
        }
        odd += 99
        stateEven = odd % 128
        if (odd % 2 != 0) {
            26 / 0
        }
        return value
    }

    fun extra(): Int? {
        val even = (stateOdd + 115) % 128
        stateEven = even
        val value = extra
        stateOdd = (even + 9) % 128
        return value
    }

    fun secondaryConfig(): ParcelableConfig? {
        val odd = stateOdd
        val value = secondaryConfig
        val step = odd + 93
        stateEven = step % 128
        if (step % 2 != 0) {
            54 / 0
        }
        return value
    }

    /**
     * Uses the usual 31-multiplier scheme over the fields in the same order as equals, so two
     * instances equal by equals agree on every term that mixes in a field's own hash.
     */
    override fun hashCode(): Int {
        stateEven = (stateOdd + 51) % 128
        // A null list adds 0; for example, with analyses null and mediaSet 2, result is 0 after
        // this line and (0 + 2) * 31 = 62 after the next.
        var result = (analyses?.hashCode() ?: 0) * 31
        result = (result + (mediaSet?.hashCode() ?: 0)) * 31
        result = (result + (analysisRequestId?.hashCode() ?: 0)) * 31
        result = (result + (analysisId?.hashCode() ?: 0)) * 31
        val extraHash: Int
        if (extra == null) {
            val step = stateOdd + 85
            stateEven = step % 128
            extraHash = if (step % 2 != 0) 1 else 0
        } else {
            extraHash = extra.hashCode()
        }
        result = (result + extraHash) * 31
        val primaryHash: Int
        if (primaryConfig == null) {
            // A null primaryConfig adds 0 to the sum; the counter step does not affect the hash.
            stateOdd = (stateEven + 51) % 128
            primaryHash = 0
        } else {
            primaryHash = primaryConfig.hashCode()
        }
        result = (result + primaryHash) * 31
        return result + (secondaryConfig?.hashCode() ?: 0)
    }

    /**
     * Returns analysisId unchanged; only stateOdd is advanced from stateEven.
     */
    fun analysisId(): Int? {
        val even = stateEven
        val value = analysisId
        stateOdd = (even + 7) % 128
        return value
    }

    /**
     * Builds the text as seven decoded labels, each followed by the text of one field, and ends it
     * with a closing parenthesis. Each label length is a constant offset by the result of a
     * platform call.
     */
    override fun toString(): String {
        val beforeAnalysesData = intArrayOf()
        val beforeAnalysesLength = 48 - KeyEvent.keyCodeFromString("")
        val beforeAnalysesOut = arrayOfNulls<Any>(1)
        decodeString(beforeAnalysesData, beforeAnalysesLength, beforeAnalysesOut)
        // intern makes repeated calls share a single String instance for each label.
        val beforeAnalyses = (beforeAnalysesOut[0] as String).intern()
        // Kotlin's toString on a nullable receiver yields "null" for a null list rather than
        // throwing; the same holds for the integer and config fields below.
        val analysesText = analyses.toString()

        val beforeMediaSetData = intArrayOf()
        val beforeMediaSetLength = View.resolveSize(0, 0) + 20
        val beforeMediaSetOut = arrayOfNulls<Any>(1)
        decodeString(beforeMediaSetData, beforeMediaSetLength, beforeMediaSetOut)
        val beforeMediaSet = (beforeMediaSetOut[0] as String).intern()
        val mediaSetText = mediaSet.toString()

        val beforeRequestIdData = intArrayOf()
        val beforeRequestIdLength = 27 - Color.red(0)
        val beforeRequestIdOut = arrayOfNulls<Any>(1)
        decodeString(beforeRequestIdData, beforeRequestIdLength, beforeRequestIdOut)
        val beforeRequestId = (beforeRequestIdOut[0] as String).intern()
        val requestIdText = analysisRequestId.toString()

        val beforeAnalysisIdData = intArrayOf()
        val beforeAnalysisIdLength = Color.rgb(0, 0, 0) + 16777233
        val beforeAnalysisIdOut = arrayOfNulls<Any>(1)
        decodeString(beforeAnalysisIdData, beforeAnalysisIdLength, beforeAnalysisIdOut)
        val beforeAnalysisId = (beforeAnalysisIdOut[0] as String).intern()
        val analysisIdText = analysisId.toString()

        val beforeExtraData = intArrayOf()
        val beforeExtraLength = 26 - TextUtils.getOffsetBefore("", 0)
        val beforeExtraOut = arrayOfNulls<Any>(1)
        decodeString(beforeExtraData, beforeExtraLength, beforeExtraOut)
        val beforeExtra = (beforeExtraOut[0] as String).intern()
        val extraText = extra.toString()

        val beforePrimaryData = intArrayOf()
        val beforePrimaryLength = View.resolveSize(0, 0) + 16
        val beforePrimaryOut = arrayOfNulls<Any>(1)
        decodeString(beforePrimaryData, beforePrimaryLength, beforePrimaryOut)
        val beforePrimary = (beforePrimaryOut[0] as String).intern()
        val primaryText = primaryConfig.toString()

        val beforeSecondaryData = intArrayOf()
        // The label length depends on the sign of elapsed CPU time: 18 when negative, 19 when
        // zero, 20 when positive.
        val cpuTime = android.os.Process.getElapsedCpuTime()
        val beforeSecondaryLength = (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 19
        val beforeSecondaryOut = arrayOfNulls<Any>(1)
        decodeString(beforeSecondaryData, beforeSecondaryLength, beforeSecondaryOut)
        // secondaryConfig is concatenated directly, so a null config also appears as "null".
        val text = beforeAnalyses + analysesText + beforeMediaSet + mediaSetText + beforeRequestId +
            requestIdText + beforeAnalysisId + analysisIdText + beforeExtra + extraText + beforePrimary +
            primaryText + (beforeSecondaryOut[0] as String).intern() + secondaryConfig + ")"
        val step = stateOdd + 113
        stateEven = step % 128
        if (step % 2 != 0) {
            74 / 0
        }
        return text
    }

    /**
     * The layout must match ParamsCreator.read exactly, because the reader has no field tags and
     * relies only on order and presence ints.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A present list is written as 1, the list size, then for each map its size and key/value
        // pairs; writeValue accepts only types Parcel can marshal and throws RuntimeException for
        // others.
        analyses?.apply {
            parcel.writeInt(1)
            parcel.writeInt(size)
            forEach { map ->
                parcel.writeInt(map.size)
                map.forEach { (key, value) ->
                    stateEven = (stateOdd + 99) % 128
                    parcel.writeString(key)
                    parcel.writeValue(value)
                }
            }
        } ?: parcel.writeInt(0)
        // Each nullable int costs one int when null and two when present; for example, mediaSet 5
        // writes 1 then 5.
        if (mediaSet == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(mediaSet)
        }
        if (analysisRequestId == null) {
            parcel.writeInt(0)
            stateEven = (stateOdd + 113) % 128
        } else {
            parcel.writeInt(1)
            parcel.writeInt(analysisRequestId)
        }
        if (analysisId == null) {
            stateOdd = (stateEven + 71) % 128
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(analysisId)
        }
        if (extra == null) {
            val step = stateEven + 95
            stateOdd = step % 128
            if (step % 2 == 0) {
                parcel.writeInt(1)
            } else {
                parcel.writeInt(0)
            }
        } else {
            // A present extra writes the flag 1 followed by its value, which read takes back as
            // the fifth nullable int.
            parcel.writeInt(1)
            parcel.writeInt(extra)
        }
        if (primaryConfig == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested config writes its own bytes inline, so read must let
            // ParcelableConfig.CREATOR consume exactly those bytes before it reads the next flag.
            primaryConfig.writeToParcel(parcel, flags)
        }
        if (secondaryConfig == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            secondaryConfig.writeToParcel(parcel, flags)
        }
    }

    /**
     * Rebuilds instances from the byte layout written by writeToParcel; Android reaches it through
     * the CREATOR field.
     */
    class ParamsCreator : Parcelable.Creator<ItemListParams> {
        private fun read(parcel: Parcel): ItemListParams {
            // A flag of 0 means the list was null; any other value means a size and entries
            // follow.
            val hasAnalyses = parcel.readInt()
            val list: ArrayList<Map<String, Any?>>?
            if (hasAnalyses == 0) {
                list = null
            } else {
                val size = parcel.readInt()
                // The size read is used as the initial capacity; a negative value from a corrupt
                // parcel makes the ArrayList constructor throw IllegalArgumentException.
                val items = ArrayList<Map<String, Any?>>(size)
                for (i in 0 until size) {
                    val mapSize = parcel.readInt()
                    // LinkedHashMap keeps entries in the order they were written. The key type
                    // allows null because readString can return null, and the cast below then
                    // treats the map as having String keys.
                    val map = LinkedHashMap<String?, Any?>(mapSize)
                    for (j in 0 until mapSize) {
                        // readValue resolves any Parcelable or Serializable values with this
                        // class's class loader.
                        map[parcel.readString()] = parcel.readValue(ItemListParams::class.java.classLoader)
                    }
                    @Suppress("UNCHECKED_CAST")
                    items.add(map as Map<String, Any?>)
                }
                list = items
            }
            // These reads must run in this exact order, mediaSet then analysisRequestId,
            // analysisId and extra, because each flag is read just before its value.
            val mediaSet = if (parcel.readInt() == 0) null else parcel.readInt()
            val analysisRequestId = if (parcel.readInt() == 0) null else parcel.readInt()
            val analysisId = if (parcel.readInt() == 0) null else parcel.readInt()
            val extra = if (parcel.readInt() == 0) null else parcel.readInt()
            // Configs are read through ParcelableConfig.CREATOR only when their flag is nonzero,
            // mirroring the writes of primaryConfig then secondaryConfig.
            val primaryConfig = (if (parcel.readInt() == 0) null
            else ParcelableConfig.CREATOR.createFromParcel(parcel)) as ParcelableConfig?
            val secondaryConfig = (if (parcel.readInt() != 0)
                ParcelableConfig.CREATOR.createFromParcel(parcel) else null) as ParcelableConfig?
            return ItemListParams(
                list, mediaSet, analysisRequestId, analysisId, extra, primaryConfig,
                secondaryConfig
            )
        }

        private fun createArray(size: Int): Array<ItemListParams?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): ItemListParams {
            return read(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, as Parcel needs for typed
         * arrays.
         */
        override fun newArray(size: Int): Array<ItemListParams?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        // Step counters updated on each access; their parity keeps the guarded throws from being reached.
        private var nextState: Int = 0
        /**
         * prevState and nextState are the counters stepped inside decodeString, while initEven and
         * initOdd are used only in init.
         */
        private var prevState: Int = 0
        private var initEven: Int = 0
        private var initOdd: Int = 0
        private var stateEven: Int = 0
        private var stateOdd: Int = 0
        /**
         * The byte source from which decodeMethodName builds method names; it is set by initData.
         */
        private var dataBytes: ByteArray? = null
        private var dataOffset: Int = 0
        /**
         * The raw key ints that decodeString maps into round keys; initKeys sets them.
         */
        private var keyInts: IntArray? = null

        /**
         * JvmField exposes CREATOR as a plain static field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ItemListParams>

        /**
         * initData and initKeys run here, before CREATOR exists, so dataBytes and keyInts are
         * already set by the time any instance can call toString.
         */
        init {
            initData()
            nextState = 0
            prevState = 1
            initEven = 0
            initOdd = 1
            stateEven = 0
            stateOdd = 1
            initKeys()
            CREATOR = ParamsCreator()
            // With initOdd set to 1 just above, step is 40, which is even, so init completes
            // normally.
            val step = initOdd + 39
            initEven = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes a string packed into ints with a 16-round Feistel cipher whose steps are loaded by reflection.
        private fun decodeString(data: IntArray, length: Int, out: Array<Any?>) {
            // state carries the running block position (left) and the two 32-bit halves (leading
            // and trailing) between rounds and the reflected calls.
            val state = CipherState()
            val block = CharArray(4)
            // Each input int yields two 16-bit chars, so the output buffer has twice as many chars
            // as data has ints.
            val chars = CharArray(data.size * 2)
            // The first pass maps each key through a one-int method, reusing the cached entry from
            // MethodCache and loading it only when lookup returns null.
            var keys: IntArray? = keyInts
            val intClass = Int::class.javaPrimitiveType
            if (keys != null) {
                val keyCount = keys.size
                val mapped = IntArray(keyCount)
                for (index in 0 until keyCount) {
                    prevState = (nextState + 73) % 128
                    val key = keys[index]
                    mapped[index] = try {
                        val args = arrayOf<Any?>(key)
                        var method: Any? = MethodCache.lookup(135063419)
                        if (method == null) {
                            val nameSeed: Byte = 0
                            method = MethodCache.load(
                                1799 - Color.argb(0, 0, 0, 0),
                                Color.rgb(0, 0, 0) + 16777301,
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                -489835711,
                                false,
                                decodeMethodName(nameSeed.toInt(), nameSeed, (nameSeed + 3).toByte().toShort()),
                                arrayOf<Class<*>?>(intClass)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown inside the target, so the cause is
                        // rethrown to give callers the original exception.
                        throw e.cause ?: e
                    }
                }
                // This first mapping sets only the key count used on the next line; the round keys
                // come from the second pass below.
                keys = mapped
            }
            // The !! throws NullPointerException if keyInts was never set, so initKeys must have
            // run first.
            val count = keys!!.size
            val roundKeys = IntArray(count)
            // The second pass applies the same cached transform to keyInts again and produces the
            // keys actually copied into roundKeys.
            var sourceKeys: IntArray? = keyInts
            if (sourceKeys != null) {
                val step = prevState + 43
                nextState = step % 128
                val sourceCount: Int
                val mapped: IntArray
                if (step % 2 != 0) {
                    sourceCount = sourceKeys.size
                    mapped = IntArray(sourceCount)
                } else {
                    sourceCount = sourceKeys.size
                    mapped = IntArray(sourceCount)
                }
                for (index in 0 until sourceCount) {
                    val key = sourceKeys[index]
                    mapped[index] = try {
                        val args = arrayOf<Any?>(key)
                        var method: Any? = MethodCache.lookup(135063419)
                        if (method == null) {
                            val nameSeed: Byte = 0
                            method = MethodCache.load(
                                1799 - View.getDefaultSize(0, 0),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 85,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                -489835711,
                                false,
                                decodeMethodName(nameSeed.toInt(), nameSeed, (nameSeed + 3).toByte().toShort()),
                                arrayOf<Class<*>?>(intClass)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                sourceKeys = mapped
            }
            // The rounds index roundKeys[0..15] and then 16 and 17, so at least 18 keys must be
            // present whenever data is not empty.
            System.arraycopy(sourceKeys, 0, roundKeys, 0, count)
            state.left = 0
            // The loop body never advances state.left itself; only the reflected call at the end
            // of each block, which receives state, can move it forward.
            while (state.left < data.size) {
                val position = state.left
                // Each block is two ints split into four chars by high and low 16 bits, so
                // data[position + 1] must exist and data should hold an even number of ints.
                val word = data[position]
                val firstChar = (word shr 16).toChar()
                block[0] = firstChar
                val secondChar = word.toChar()
                block[1] = secondChar
                val thirdChar = (data[position + 1] shr 16).toChar()
                block[2] = thirdChar
                val fourthChar = data[position + 1].toChar()
                block[3] = fourthChar
                // The halves are reassembled from the chars, so leading equals data[position] and
                // trailing equals data[position + 1].
                state.leading = (firstChar.code shl 16) + secondChar.code
                state.trailing = (thirdChar.code shl 16) + fourthChar.code
                CipherState.prepareKey(roundKeys)
                // Each round XORs leading with its round key, passes the result through
                // roundFunction, and lets the reflected call produce the new trailing half while
                // the old trailing half becomes leading.
                for (round in 0 until 16) {
                    prevState = (nextState + 103) % 128
                    state.leading = state.leading xor roundKeys[round]
                    val mixed = CipherState.roundFunction(state.leading)
                    val next = try {
                        val args = arrayOf<Any?>(state, mixed, state, state)
                        var method: Any? = MethodCache.lookup(-1001374723)
                        if (method == null) {
                            val nameSeed: Byte = 0
                            method = MethodCache.load(
                                MotionEvent.axisFromString("") + 2471,
                                43 - TextUtils.getOffsetBefore("", 0),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                781283271,
                                false,
                                decodeMethodName(nameSeed.toInt(), nameSeed, (nameSeed + 2).toByte().toShort()),
                                arrayOf<Class<*>?>(Any::class.java, intClass, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.leading = state.trailing
                    state.trailing = next
                }
                // This undoes the last half swap and XORs the halves with roundKeys[16] and
                // roundKeys[17] as the final whitening step.
                val previousLeading = state.leading
                val swapped = state.trailing
                state.leading = swapped
                state.trailing = previousLeading
                val newTrailing = previousLeading xor roundKeys[16]
                state.trailing = newTrailing
                val newLeading = swapped xor roundKeys[17]
                state.leading = newLeading
                // ushr keeps the high 16 bits free of sign extension before each half is split
                // back into two chars.
                block[0] = (newLeading ushr 16).toChar()
                block[1] = newLeading.toChar()
                block[2] = (newTrailing ushr 16).toChar()
                block[3] = newTrailing.toChar()
                CipherState.prepareKey(roundKeys)
                val offset = state.left
                // Block index left maps to chars starting at left * 2, matching the two chars
                // produced per input int.
                chars[offset * 2] = block[0]
                chars[offset * 2 + 1] = block[1]
                chars[offset * 2 + 2] = block[2]
                chars[offset * 2 + 3] = block[3]
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method: Any? = MethodCache.lookup(-2063145078)
                    if (method == null) {
                        val nameSeed: Byte = 0
                        method = MethodCache.load(
                            1523 - View.resolveSizeAndState(0, 0, 0),
                            (ViewConfiguration.getTapTimeout() shr 16) + 41,
                            (35846 - Color.alpha(0)).toChar(),
                            1875358640,
                            false,
                            decodeMethodName(nameSeed.toInt(), nameSeed, nameSeed.toShort()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, which drops padding from the last block;
            // length must not exceed chars.size, or the String constructor throws.
            out[0] = String(chars, 0, length)
        }

        // Builds a reflective method name from dataBytes.
        private fun decodeMethodName(seed: Int, length: Byte, offset: Short): String {
            // The result holds length * 4 + 1 bytes; the callers pass 0, so exactly one byte is
            // written and the method returns before dataBytes is ever indexed.
            val lastIndex = length * 4
            var value = 70 - offset
            var position = 3 - seed * 2
            val source = dataBytes
            val result = ByteArray(lastIndex + 1)
            var index = -1
            // When dataBytes is null, the start value is shifted by the starting position before
            // the first byte is written.
            if (source == null) {
                value += position
                index = -1
            }
            while (true) {
                index++
                result[index] = value.toByte()
                position++
                if (index == lastIndex) {
                    // ISO_8859_1 maps each byte to exactly one char, so the name has as many chars
                    // as bytes were written.
                    return String(result, Charsets.ISO_8859_1)
                }
                // Each later byte adds the next source byte to the running value, so every stored
                // byte is a difference from the previous one.
                value += source!![position]
            }
        }

        @JvmStatic
        fun initData() {
            dataBytes = byteArrayOf()
            dataOffset = 76
        }

        @JvmStatic
        fun initKeys() {
            keyInts = intArrayOf()
        }
    }
}
