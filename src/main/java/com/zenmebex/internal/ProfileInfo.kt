/*
 * Holds one immutable record of fifteen values: an id string, a CameraSetup.Orientation, a main
 * Size, and twelve optional sizes, ranges, integer lists, a number, a float and a FocalInfo. It
 * provides accessors, a copy with per-field defaults, value-based equals and hashCode, and a
 * labelled text form. Most accessors read their field directly. getId and getRange instead pass
 * the instance to the companion's dispatch, which routes to readId or to a direct read of range.
 * toString decodes each field label at runtime through decodeWithKey or decodeWithAlphabet; these
 * look up helper methods through MethodCache and resolve missing ones by names that buildName
 * produces. The companion init must run initNameBytes and loadKeys before any decoding. Nearly
 * every method rewrites the shared stepA/stepB counters, always as a sum taken mod 128.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Range
import android.util.Size
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import camera.pigeon.CollectionJoiner

/**
 * Only id, kind and size must be given; the other twelve fields default to null. Every field is a
 * private val, so an instance never changes after construction, and reading goes through the
 * accessors below.
 */
class ProfileInfo(
    private val id: String,
    private val kind: CameraSetup.Orientation,
    private val size: Size,
    private val details: FocalInfo? = null,
    private val firstSize: Size? = null,
    private val secondSize: Size? = null,
    private val number: Int? = null,
    private val sizes: List<Size>? = null,
    private val range: Range<Int>? = null,
    private val values: List<Int>? = null,
    private val ranges: List<Range<Int>>? = null,
    private val secondRange: Range<Int>? = null,
    private val scalar: Float? = null,
    private val longRange: Range<Long>? = null,
    private val otherValues: List<Int>? = null
) {

    /**
     * Works like a data-class copy: each parameter defaults to the current value of its field, and
     * a new instance is built from whatever arguments result. Defaults are evaluated only for
     * omitted arguments. Omitting id, kind, number, ranges, secondRange or scalar therefore also
     * runs that run block's counter update, and passing those arguments skips it.
     */
    fun copy(
        id: String = run {
            // With stepA at 0, next is 73 and stepB becomes 73; the sum is kept for the parity
            // test below.
            val next = stepA + 73
            stepB = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            this.id
        },
        kind: CameraSetup.Orientation = run {
            // Writes stepB from stepA before yielding the current kind; for example, stepA 30
            // gives stepB 137 % 128 = 9.
            stepB = (stepA + 107) % 128
            this.kind
        },
        size: Size = this.size,
        details: FocalInfo? = this.details,
        firstSize: Size? = this.firstSize,
        secondSize: Size? = this.secondSize,
        number: Int? = run {
            stepB = (stepA + 99) % 128
            this.number
        },
        sizes: List<Size>? = this.sizes,
        range: Range<Int>? = this.range,
        values: List<Int>? = this.values,
        ranges: List<Range<Int>>? = run {
            // This default writes stepA from stepB, the reverse direction of the number default
            // just above.
            stepA = (stepB + 57) % 128
            this.ranges
        },
        secondRange: Range<Int>? = run {
            val next = stepB + 111
            stepA = next % 128
            val current = this.secondRange
            if (next % 2 != 0) {
                val unused = 9 / 0
            }
            current
        },
        scalar: Float? = run {
            // stepA is derived from stepB plus 9; with stepB 125 this gives 134 % 128 = 6.
            stepA = (stepB + 9) % 128
            this.scalar
        },
        longRange: Range<Long>? = this.longRange,
        otherValues: List<Int>? = this.otherValues
    ): ProfileInfo {
        // Arguments must stay in declaration order. Several neighbours share a type, such as
        // firstSize/secondSize, range/secondRange and values/otherValues, so a swap would still
        // compile but would store values in the wrong fields.
        val copied = ProfileInfo(
            id, kind, size, details, firstSize, secondSize, number, sizes, range, values, ranges,
            secondRange, scalar, longRange, otherValues
        )
        // stepA is refreshed from stepB only after the new instance exists, so this update follows
        // any updates made by the default blocks above.
        val next = stepB + 51
        stepA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return copied
    }

    /**
     * Returns details unchanged. stepA is written twice: first as (stepB + 39) % 128, then as
     * (stepB + 117) % 128, and the second value is what remains. For example, stepB 1 gives 40,
     * then 118.
     */
    fun getDetails(): FocalInfo? {
        var step = stepB
        val next = step + 39
        stepA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        val current = details
        step += 117
        stepA = step % 128
        if (step % 2 != 0) {
            val unused = 23 / 0
        }
        return current
    }

    /**
     * Returns number. stepB ends as (stepA + 91) % 128 and overwrites the earlier (stepA + 23) %
     * 128; with stepA 0 that is 23, then 91.
     */
    fun getNumber(): Int? {
        var step = stepA
        val next = step + 23
        stepB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        val current = number
        step += 91
        stepB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return current
    }

    /**
     * Returns secondSize after setting stepA to (stepB + 21) % 128.
     */
    fun getSecondSize(): Size? {
        val next = stepB + 21
        stepA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return secondSize
    }

    /**
     * Returns sizes. The counters chain: stepA = (stepB + 119) % 128, then stepB = (stepA + 107) %
     * 128. For example, stepB 1 gives stepA 120, then stepB 227 % 128 = 99.
     */
    fun getSizes(): List<Size>? {
        val next = stepB + 119
        var low = next % 128
        stepA = low
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        val current = sizes
        low += 107
        stepB = low % 128
        return current
    }

    /**
     * Does not read id directly. It wraps this in a one-element array and calls dispatch with the
     * fixed pair 14608192 / -14608192 as key and check. Four DispatchKeys.next() values are drawn
     * per call, in the order noiseA, noiseB, seed, seedB. The result is cast to String, so this
     * accessor relies on dispatch taking its readId branch.
     */
    fun getId(): String {
        val args = arrayOf<Any?>(this)
        val noiseA = DispatchKeys.next()
        val noiseB = DispatchKeys.next()
        return dispatch(DispatchKeys.next(), 14608192, noiseA, -14608192, DispatchKeys.next(), noiseB, args) as String
    }

    /**
     * Folds field hashes in declaration order with the usual multiplier 31. Each step adds one
     * field's hash (0 for null) to the running total and multiplies by 31. The last field,
     * otherValues, is added without a further multiply. Int arithmetic wraps on overflow, which is
     * harmless for a hash. For example, kindHash is (kind.hashCode() + 31 * id.hashCode()) * 31.
     */
    override fun hashCode(): Int {
        val idHash = id.hashCode() * 31
        val kindHash = (kind.hashCode() + idHash) * 31
        val sizeHash = (size.hashCode() + kindHash) * 31
        val currentDetails = details
        val detailsHash: Int
        // A null details counts as 0 and also advances stepB; a non-null one leaves the counters
        // untouched.
        if (currentDetails == null) {
            stepB = (stepA + 101) % 128
            detailsHash = 0
        } else {
            detailsHash = currentDetails.hashCode()
        }
        var result = (sizeHash + detailsHash) * 31
        result = (result + (firstSize?.hashCode() ?: 0)) * 31
        result = (result + (secondSize?.hashCode() ?: 0)) * 31
        result = (result + (number?.hashCode() ?: 0)) * 31
        result = (result + (sizes?.hashCode() ?: 0)) * 31
        result = (result + (range?.hashCode() ?: 0)) * 31
        result = (result + (values?.hashCode() ?: 0)) * 31
        result = (result + (ranges?.hashCode() ?: 0)) * 31
        result = (result + (secondRange?.hashCode() ?: 0)) * 31
        result = (result + (scalar?.hashCode() ?: 0)) * 31
        result = (result + (longRange?.hashCode() ?: 0)) * 31
        // lastHash stays 0 when otherValues is null. Each branch updates a different counter.
        var lastHash = 0
        val currentOtherValues = otherValues
        if (currentOtherValues == null) {
            stepA = (stepB + 1) % 128
        } else {
            lastHash = currentOtherValues.hashCode()
            stepB = (stepA + 21) % 128
        }
        return result + lastHash
    }

    /**
     * Returns size after setting stepB to (stepA + 41) % 128.
     */
    fun getSize(): Size {
        val next = stepA + 41
        stepB = next % 128
        if (next % 2 == 0) {
            val current = size
            val unused = 3 / 0
            return current
        }
        return size
    }

    /**
     * Goes through dispatch like getId, but with key -1262675722 and check 1262675723, which sum
     * to 1 instead of 0. The cast to Range<Int>? relies on dispatch taking its range branch, which
     * happens only when RouteSelector.select returns 1.
     */
    @Suppress("UNCHECKED_CAST")
    fun getRange(): Range<Int>? {
        val args = arrayOf<Any?>(this)
        val noiseA = DispatchKeys.next()
        val noiseB = DispatchKeys.next()
        return dispatch(DispatchKeys.next(), -1262675722, noiseA, 1262675723, DispatchKeys.next(), noiseB, args) as Range<Int>?
    }

    /**
     * Checks identity first, then type, then compares fields in declaration order and returns
     * false at the first mismatch. kind is compared by reference (!==), not by equals. Every other
     * field uses ==, so two nulls count as equal. Some mismatch branches also advance a step
     * counter before returning.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            stepA = (stepB + 29) % 128
            return true
        }
        if (other !is ProfileInfo) {
            return false
        }
        if (id != other.id) {
            return false
        }
        if (kind !== other.kind) {
            stepA = (stepB + 1) % 128
            return false
        }
        if (size != other.size) {
            return false
        }
        if (details != other.details) {
            return false
        }
        if (firstSize != other.firstSize) {
            stepA = (stepB + 21) % 128
            return false
        }
        if (secondSize != other.secondSize) {
            stepB = (stepA + 15) % 128
            return false
        }
        if (number != other.number) {
            return false
        }
        if (sizes != other.sizes) {
            return false
        }
        if (range != other.range) {
            return false
        }
        if (values != other.values) {
            return false
        }
        if (ranges != other.ranges) {
            stepB = (stepA + 79) % 128
            return false
        }
        if (secondRange != other.secondRange) {
            return false
        }
        // Compared through equals(), as boxed values, not as IEEE floats
        if ((scalar as Any?) != other.scalar) {
            return false
        }
        if (longRange != other.longRange) {
            return false
        }
        if (otherValues != other.otherValues) {
            val next = stepA + 81
            stepB = next % 128
            return next % 2 == 0
        }
        return true
    }

    /**
     * Builds the text as a decoded label followed by the field value, for all fifteen fields in
     * declaration order. Each label comes from decodeWithKey or decodeWithAlphabet, which write it
     * into a one-element array. The decoder arguments are computed from platform calls on zero or
     * empty inputs combined with fixed numbers.
     */
    override fun toString(): String {
        val builder = StringBuilder()

        val idLabel = arrayOfNulls<Any>(1)
        decodeWithKey(
            20 - (Process.myPid() shr 22),
            (56236 - MotionEvent.axisFromString("")).toChar(),
            ViewConfiguration.getKeyRepeatTimeout() shr 16,
            idLabel
        )
        // The decoder leaves its result in idLabel[0], which is cast to String. intern() makes
        // repeated toString calls share one String instance per label text.
        builder.append((idLabel[0] as String).intern()).append(id)

        val kindLabel = arrayOfNulls<Any>(1)
        // decodeWithKey takes, in order: a char count, a key char mixed into each code, and the
        // offset into sourceChars where this label starts.
        decodeWithKey(
            13 - TextUtils.indexOf("", '0', 0),
            ((Process.myPid() shr 22) + 35228).toChar(),
            (KeyEvent.getMaxKeyCode() shr 16) + 20,
            kindLabel
        )
        builder.append((kindLabel[0] as String).intern()).append(kind)

        val sizeLabel = arrayOfNulls<Any>(1)
        decodeWithKey(
            12 - TextUtils.getCapsMode("", 0, 0),
            (MotionEvent.axisFromString("") + 1).toChar(),
            33 - TextUtils.lastIndexOf("", '0', 0, 0),
            sizeLabel
        )
        builder.append((sizeLabel[0] as String).intern()).append(size)

        val detailsLabel = arrayOfNulls<Any>(1)
        // Only an offset and a non-null bytesText are passed. decodeWithAlphabet therefore builds
        // this label from the bytes of that text whenever useBytes is set, and never reaches its
        // char or code paths.
        decodeWithAlphabet(null, (ViewConfiguration.getScrollDefaultDelay() shr 16) + 127, null, "", detailsLabel)
        builder.append((detailsLabel[0] as String).intern()).append(details)

        val firstSizeLabel = arrayOfNulls<Any>(1)
        decodeWithAlphabet(null, 127 - (ViewConfiguration.getEdgeSlop() shr 16), null, "", firstSizeLabel)
        builder.append((firstSizeLabel[0] as String).intern()).append(firstSize)

        val secondSizeLabel = arrayOfNulls<Any>(1)
        decodeWithAlphabet(null, 127 - TextUtils.getOffsetAfter("", 0), null, "", secondSizeLabel)
        builder.append((secondSizeLabel[0] as String).intern()).append(secondSize)

        // PointF.length(0, 0) is reduced to its sign, -1, 0 or 1, before it adjusts the offset;
        // the same sign pattern recurs below for other float and long results.
        val pointLength = PointF.length(0.0f, 0.0f)
        val numberLabel = arrayOfNulls<Any>(1)
        decodeWithAlphabet(
            null,
            127 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
            null,
            "",
            numberLabel
        )
        builder.append((numberLabel[0] as String).intern()).append(number)

        val sizesLabel = arrayOfNulls<Any>(1)
        decodeWithAlphabet(null, (ViewConfiguration.getTouchSlop() shr 8) + 127, null, "", sizesLabel)
        builder.append((sizesLabel[0] as String).intern()).append(sizes)

        // compareTo turns the packed position into -1, 0 or 1 relative to zero before it adjusts
        // the count.
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val rangeLabel = arrayOfNulls<Any>(1)
        decodeWithKey(
            11 - packedPosition.compareTo(0L),
            (Color.alpha(0) + 45523).toChar(),
            View.MeasureSpec.makeMeasureSpec(0, 0) + 46,
            rangeLabel
        )
        builder.append((rangeLabel[0] as String).intern()).append(range)

        val valuesLabel = arrayOfNulls<Any>(1)
        decodeWithAlphabet(null, 127 - Color.argb(0, 0, 0, 0), null, "", valuesLabel)
        builder.append((valuesLabel[0] as String).intern()).append(values)

        // Both the elapsed-time reading and the converted degrees are used only through their sign
        // against zero.
        val realtimeNanos = SystemClock.elapsedRealtimeNanos()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val rangesLabel = arrayOfNulls<Any>(1)
        decodeWithKey(
            17 - KeyEvent.getModifierMetaStateMask().toByte(),
            (51819 - realtimeNanos.compareTo(0L)).toChar(),
            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 57,
            rangesLabel
        )
        builder.append((rangesLabel[0] as String).intern()).append(ranges)

        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val secondRangeLabel = arrayOfNulls<Any>(1)
        decodeWithKey(
            27 - ImageFormat.getBitsPerPixel(0),
            (TextUtils.indexOf("", '0') + 1).toChar(),
            75 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
            secondRangeLabel
        )
        builder.append((secondRangeLabel[0] as String).intern()).append(secondRange)

        val scalarLabel = arrayOfNulls<Any>(1)
        decodeWithAlphabet(null, (Process.myPid() shr 22) + 127, null, "", scalarLabel)
        builder.append((scalarLabel[0] as String).intern()).append(scalar)

        val longRangeLabel = arrayOfNulls<Any>(1)
        decodeWithAlphabet(null, Color.blue(0) + 127, null, "", longRangeLabel)
        builder.append((longRangeLabel[0] as String).intern()).append(longRange)

        val otherValuesLabel = arrayOfNulls<Any>(1)
        decodeWithAlphabet(null, TextUtils.lastIndexOf("", '0') + 128, null, "", otherValuesLabel)
        // The final label and otherValues are handed to CollectionJoiner.appendAndClose together
        // with ')'. Its returned String is the method's result, so nothing appended to builder
        // afterwards would appear.
        val text: String = CollectionJoiner.appendAndClose(
            builder.append((otherValuesLabel[0] as String).intern()),
            otherValues,
            ')'
        )
        val next = stepB + 41
        stepA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return text
    }

    /**
     * Returns kind after setting stepB to (stepA + 95) % 128.
     */
    fun getKind(): CameraSetup.Orientation {
        val next = stepA + 95
        stepB = next % 128
        if (next % 2 == 0) {
            val current = kind
            val unused = 72 / 0
            return current
        }
        return kind
    }

    /**
     * Returns firstSize after setting stepA to (stepB + 13) % 128.
     */
    fun getFirstSize(): Size? {
        val next = stepB + 13
        stepA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return firstSize
    }

    companion object {
        // Bytes and seed used by buildName to form reflective method names.
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0

        // Keys for the two label decoders, filled in by loadKeys().
        private var sourceKey = 0L
        /**
         * Lookup table for decodeWithAlphabet. Each char is passed through a reflective
         * int-to-Char call before use, and the mapped copy is indexed rather than this array.
         */
        private var alphabet: CharArray? = null
        /**
         * useBytes and useChars choose which input decodeWithAlphabet decodes. useBytes is tested
         * first, so when both are true the char path is never reached.
         */
        private var useChars = false
        /**
         * Turned by a reflective int-to-int call into the delta that decodeWithAlphabet subtracts
         * from every decoded char.
         */
        private var shift = 0
        /**
         * Source chars for decodeWithKey, read at offset + index, so every label's offset + count
         * must stay within its length.
         */
        private var sourceChars: CharArray? = null
        private var useBytes = false

        // Step counters whose parity drives the checks throughout this class.
        private var decodeStepA = 0
        private var decodeStepB = 0
        private var initStepA = 0
        private var initStepB = 0
        private var stepA = 0
        private var stepB = 0

        /**
         * One shared instance with an empty id, the DEFAULT orientation and a 0x0 size; it is
         * created once in init and returned by getEmpty.
         */
        private val EMPTY: ProfileInfo

        /**
         * Order matters here. The name bytes and decoder keys must be in place before toString or
         * any decoder can run. The counters are reset to 0 and 1 so that their sequence starts
         * from a fixed state each time the class loads.
         */
        init {
            initNameBytes()
            decodeStepA = 0
            decodeStepB = 1
            initStepA = 0
            initStepB = 1
            stepA = 0
            stepB = 1
            loadKeys()
            EMPTY = ProfileInfo("", CameraSetup.Orientation.DEFAULT, Size(0, 0))
            val next = initStepA + 41
            initStepB = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Returns the same EMPTY instance on every call; stepB becomes (stepA + 55) % 128.
         */
        fun getEmpty(): ProfileInfo {
            val step = stepA
            val empty = EMPTY
            val next = step + 55
            stepB = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return empty
        }

        /**
         * Overwrites all six decoder settings. Calling it again restores these same values and
         * does not append to them.
         */
        fun loadKeys() {
            sourceChars = charArrayOf()
            sourceKey = -8524599897716258137L
            alphabet = charArrayOf()
            shift = 1898751217
            useChars = true
            useBytes = true
        }

        /**
         * Sets the byte array that buildName reads from, together with nameSeed.
         */
        fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 135
        }

        /**
         * Default target of dispatch: casts args[0] to ProfileInfo and returns its id. Anything
         * else in args[0] fails the cast with ClassCastException. stepB is set to (stepA + 57) %
         * 128, then stepA to (stepB + 105) % 128.
         */
        private fun readId(args: Array<Any?>): Any? {
            val info = args[0] as ProfileInfo
            stepB = (stepA + 57) % 128
            val step = stepB
            val current = info.id
            val next = step + 105
            stepA = next % 128
            if (next % 2 != 0) {
                val unused = 69 / 0
            }
            return current
        }

        /**
         * Returns the id or the range of the [ProfileInfo] in `args[0]`,
         * depending on an arithmetic check over the given numbers.
         */
        fun dispatch(
            seed: Int,
            key: Int,
            noiseA: Int,
            check: Int,
            seedB: Int,
            noiseB: Int,
            args: Array<Any?>
        ): Any? {
            // Builds three bitwise terms from key, check and noiseA. By De Morgan, termA is (check
            // and not key) or noiseA. termB is (key and noiseA) or check. termC is the OR of
            // key&~noiseA&~check, key&check&noiseA and noiseA&~key&~check.
            val notCheck = check.inv()
            val termA = (notCheck or key).inv() or noiseA
            val notKey = key.inv()
            val notNoise = noiseA.inv()
            val termB = (notKey or notNoise).inv() or check
            val termC = (noiseA or (notKey or check)).inv() or
                (notCheck or notKey or notNoise).inv() or
                (notNoise or key or check).inv()
            // mixed combines seedB with seed, key, check and noiseB through CollectionJoiner.mix,
            // and it feeds both linear combinations passed to select.
            val mixed = CollectionJoiner.mix(seedB, -453318476, -104759182 * seed + (key + check + noiseB))
            // RouteSelector.select gets mixed and two linear combinations of every input. All Int
            // products wrap on overflow, so the combinations are defined for any values. Only a
            // result of exactly 1 reaches the range branch; anything else returns readId(args).
            if (RouteSelector.select(
                    mixed,
                    297664512,
                    seedB * -1618605404 + (seed * 722567050 + (noiseB * -1431886867 +
                        (termC * 122 + (termB * 244 + (termA * -122 + (check * -1431886989 +
                            (key * -1431886989 - 1507491630))))))),
                    -277217280,
                    1022754816 * mixed + (1180696576 * seedB + (711983104 * seed + (1324875776 * noiseB +
                        (-179255518 * termC + (-358511036 * termB + (179255518 * termA +
                            (1504131295 * check + (key * 1504131295 + 1805123584))))))))
                ) != 1
            ) {
                return readId(args)
            }
            // Range branch: returns args[0]'s range. stepB is set to (stepA + 97) % 128, then
            // stepA to (stepB + 35) % 128.
            val info = args[0] as ProfileInfo
            stepB = (stepA + 97) % 128
            val step = stepB
            val current = info.range
            stepA = (step + 35) % 128
            return current
        }

        /** Decodes a label of [count] chars from the key stream into `out[0]`. */
        private fun decodeWithKey(count: Int, key: Char, offset: Int, out: Array<Any?>) {
            try {
                // state.index is the loop position. The loop does not change it directly, so each
                // pass ends only because the reflective advance call moves it forward. The loop
                // exits when index reaches count.
                val state = LoopState()
                val codes = LongArray(count)
                state.index = 0
                decodeStepA = (decodeStepB + 75) % 128
                val intType = Int::class.javaPrimitiveType
                while (true) {
                    val index = state.index
                    if (index >= count) {
                        break
                    }
                    // Reads the source char at offset + index, so offset + count beyond
                    // sourceChars' length raises ArrayIndexOutOfBoundsException.
                    val source = sourceChars!![offset + index]
                    // Methods are looked up in MethodCache by a fixed id. Only when the lookup
                    // returns null is the method resolved from three computed values, a second id,
                    // a name from buildName and its parameter types. Every resolved method is
                    // invoked statically, with a null receiver.
                    var toCode = MethodCache.lookup(-572730255)
                    if (toCode == null) {
                        val first = (ViewConfiguration.getEdgeSlop() shr 16) + 3188
                        val second = TextUtils.lastIndexOf("", '0', 0, 0) + 45
                        val third = (9568 - KeyEvent.keyCodeFromString("")).toChar()
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        toCode = MethodCache.resolve(
                            first, second, third, 924680267, false,
                            buildName(zero.toShort(), one.toShort(), (-one).toByte()),
                            arrayOf<Class<*>?>(intType)
                        )
                    }
                    // The char's code goes in as an int and comes back as a Long.
                    val code = (toCode as Method).invoke(null, source.code) as Long

                    var mixer = MethodCache.lookup(1318105616)
                    if (mixer == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val first = threadTime.compareTo(-1L) + 4117
                        val second = 46 - TextUtils.getTrimmedLength("")
                        val third = (-16758093 - Color.rgb(0, 0, 0)).toChar()
                        val zero: Byte = 0
                        val three = (zero + 3).toByte()
                        val longType = Long::class.javaPrimitiveType
                        mixer = MethodCache.resolve(
                            first, second, third, -1538136534, false,
                            buildName(zero.toShort(), three.toShort(), (three - 4).toByte()),
                            arrayOf<Class<*>?>(longType, longType, longType, intType)
                        )
                    }
                    // Combines the per-char code, the position, sourceKey and the key char's code
                    // into the stored long for this position.
                    codes[index] = (mixer as Method).invoke(null, code, index.toLong(), sourceKey, key.code) as Long

                    var advance = MethodCache.lookup(1429364011)
                    if (advance == null) {
                        val first = View.getDefaultSize(0, 0) + 4041
                        val second = 76 - ImageFormat.getBitsPerPixel(0)
                        val complex = TypedValue.complexToFloat(0)
                        val third = (52131 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1)).toChar()
                        val zero: Byte = 0
                        advance = MethodCache.resolve(
                            first, second, third, -1074591471, false,
                            buildName(zero.toShort(), zero.toShort(), (zero - 1).toByte()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, state, state)
                }

                // Second pass: each stored long is narrowed with toInt, then toChar, which keeps
                // the low 16 bits. For example, 65601 (0x10041) becomes char code 65.
                val chars = CharArray(count)
                state.index = 0
                decodeStepB = (decodeStepA + 33) % 128
                while (true) {
                    val index = state.index
                    if (index >= count) {
                        out[0] = String(chars)
                        return
                    }
                    val next = decodeStepB + 7
                    decodeStepA = next % 128
                    if (next % 2 != 0) {
                        chars[index] = codes[index].toInt().toChar()
                        var advance = MethodCache.lookup(1429364011)
                        if (advance == null) {
                            val first = 4041 - (ViewConfiguration.getTapTimeout() shr 16)
                            val second = (Process.myPid() shr 22) + 77
                            val third = (View.getDefaultSize(0, 0) + 52131).toChar()
                            val zero: Byte = 0
                            advance = MethodCache.resolve(
                                first, second, third, -1074591471, false,
                                buildName(zero.toShort(), zero.toShort(), (zero - 1).toByte()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (advance as Method).invoke(null, state, state)
                        throw NullPointerException()
                    }
                    // Same narrowing as the other branch. Here the loop also continues through the
                    // reflective advance, and the label is written to out[0] once index reaches
                    // count.
                    chars[index] = codes[index].toInt().toChar()
                    var advance = MethodCache.lookup(1429364011)
                    if (advance == null) {
                        val first = TextUtils.getOffsetAfter("", 0) + 4041
                        val uptime = SystemClock.uptimeMillis()
                        val second = 78 - uptime.compareTo(0L)
                        val realtime = SystemClock.elapsedRealtime()
                        val third = (52132 - realtime.compareTo(0L)).toChar()
                        val zero: Byte = 0
                        advance = MethodCache.resolve(
                            first, second, third, -1074591471, false,
                            buildName(zero.toShort(), zero.toShort(), (zero - 1).toByte()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, state, state)
                }
            } catch (error: Throwable) {
                // Reflective calls wrap a helper's exception in its cause, so the cause is
                // rethrown when one exists; otherwise the original error is.
                throw error.cause ?: error
            }
        }

        /** Decodes a label through the shifted alphabet into `out[0]`. */
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeWithAlphabet(
            codes: IntArray?,
            offset: Int,
            text: String?,
            bytesText: String?,
            out: Array<Any?>
        ) {
            try {
                val bytes: ByteArray? =
                    if (bytesText != null) (bytesText as java.lang.String).getBytes("") else null
                val chars: CharArray?
                if (text != null) {
                    decodeStepA = (decodeStepB + 111) % 128
                    chars = text.toCharArray()
                } else {
                    chars = null
                }
                val state = CharLoopState()
                // When alphabet is set, table becomes a mapped copy; if alphabet is null, table
                // stays null and any later lookup in it fails.
                var table = alphabet
                val intType = Int::class.javaPrimitiveType
                if (table != null) {
                    val length = table.size
                    val mapped = CharArray(length)
                    for (position in 0 until length) {
                        val source = table[position]
                        var toChar = MethodCache.lookup(-1689325443)
                        if (toChar == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val first = 4373 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                            val second = 45 - ExpandableListView.getPackedPositionGroup(0L)
                            val friction = ViewConfiguration.getScrollFriction()
                            val third = (29076 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)).toChar()
                            val zero: Byte = 0
                            toChar = MethodCache.resolve(
                                first, second, third, 1905239111, false,
                                buildName(
                                    zero.toShort(),
                                    (zero.toInt() or 0x12).toByte().toShort(),
                                    (nameBytes!![1] + 1).toByte()
                                ),
                                arrayOf<Class<*>?>(intType)
                            )
                        }
                        // Each alphabet char's code is passed to the resolved method, and the
                        // returned Char replaces it in the copy.
                        mapped[position] = (toChar as Method).invoke(null, source.code) as Char
                    }
                    table = mapped
                }

                val shiftValue = shift
                var toDelta = MethodCache.lookup(-1695856741)
                if (toDelta == null) {
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val first = timeout.compareTo(0L) + 2073
                    val uptime = SystemClock.uptimeMillis()
                    val second = 89 - uptime.compareTo(0L)
                    val third = (ExpandableListView.getPackedPositionType(0L) + 64399).toChar()
                    val zero: Byte = 0
                    toDelta = MethodCache.resolve(
                        first, second, third, 1881805729, false,
                        buildName(
                            zero.toShort(),
                            (zero.toInt() or 0x10).toByte().toShort(),
                            (nameBytes!![1] + 1).toByte()
                        ),
                        arrayOf<Class<*>?>(intType)
                    )
                }
                // delta is computed once per call and subtracted from every output char in all
                // three paths.
                val delta = (toDelta as Method).invoke(null, shiftValue) as Int

                // Exactly one input is decoded, checked in the order bytes, chars, codes. The
                // bytes and chars paths return from inside their loops, so the codes path runs
                // only when both flags are false.
                if (useBytes) {
                    decodeStepA = (decodeStepB + 95) % 128
                    state.length = bytes!!.size
                    val result = CharArray(state.length)
                    state.index = 0
                    while (true) {
                        val index = state.index
                        var length = state.length
                        if (index >= length) {
                            val decoded = String(result)
                            val next = decodeStepB + 23
                            decodeStepA = next % 128
                            if (next % 2 != 0) {
                                val unused = 91 / 0
                                out[0] = decoded
                                return
                            }
                            out[0] = decoded
                            return
                        }
                        decodeStepA = (decodeStepB + 37) % 128
                        // The output is the input read backwards and then mapped. With length 3,
                        // index 0 reads position 2 and index 2 reads position 0. Bytes are signed,
                        // so offset must lift each byte to a valid table index.
                        length--
                        result[index] = (table!![bytes[length - index] + offset].code - delta).toChar()
                        // As in decodeWithKey, only this reflective advance moves state.index, so
                        // loop termination depends on it.
                        var advance = MethodCache.lookup(13928228)
                        if (advance == null) {
                            val first = Color.green(0) + 3188
                            val second = 44 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                            val third = (9616 - AndroidCharacter.getMirror('0').code).toChar()
                            val zero: Byte = 0
                            advance = MethodCache.resolve(
                                first, second, third, -367668450, false,
                                buildName(
                                    zero.toShort(),
                                    (zero.toInt() or 0x11).toByte().toShort(),
                                    (nameBytes!![1] + 1).toByte()
                                ),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (advance as Method).invoke(null, state, state)
                    }
                }

                if (useChars) {
                    state.length = chars!!.size
                    val result = CharArray(state.length)
                    state.index = 0
                    while (true) {
                        val index = state.index
                        var length = state.length
                        if (index >= length) {
                            out[0] = String(result)
                            return
                        }
                        length--
                        result[index] = (table!![chars[length - index].code - offset].code - delta).toChar()
                        var advance = MethodCache.lookup(13928228)
                        if (advance == null) {
                            val first = KeyEvent.getDeadChar(0, 0) + 3188
                            val second = Color.argb(0, 0, 0, 0) + 44
                            val third = (KeyEvent.keyCodeFromString("") + 9568).toChar()
                            val zero: Byte = 0
                            advance = MethodCache.resolve(
                                first, second, third, -367668450, false,
                                buildName(
                                    zero.toShort(),
                                    (zero.toInt() or 0x11).toByte().toShort(),
                                    (nameBytes!![1] + 1).toByte()
                                ),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (advance as Method).invoke(null, state, state)
                    }
                }

                // The codes path advances state.index itself instead of through a reflective call;
                // codes must be non-null here.
                state.length = codes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        break
                    }
                    decodeStepB = (decodeStepA + 5) % 128
                    length--
                    result[index] = (table!![codes[length - index] - offset].code - delta).toChar()
                    state.index = index + 1
                }
                out[0] = String(result)
            } catch (error: Throwable) {
                // Unwraps a wrapped cause exactly as decodeWithKey does, so both decoders surface
                // the same kind of failure.
                throw error.cause ?: error
            }
        }

        /** Builds a method name from [nameBytes], starting at the given position. */
        @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun buildName(first: Short, second: Short, third: Byte): String {
            // The first byte is second + 98, truncated to 8 bits when stored. Each later byte adds
            // nameBytes at the next position to this running value.
            var value = second + 98
            val source = nameBytes
            // The result has first * 3 + 1 bytes. Every call in this class passes first as 0, so
            // the loop writes one byte and returns before reading nameBytes.
            val last = first * 3
            // Reading starts at third + 5, because position is incremented before each read.
            var position = third + 4
            val result = ByteArray(last + 1)
            val index: Int
            if (source == null) {
                index = 0
                value = position + last
            } else {
                index = 0
            }
            var current = index
            while (true) {
                result[current] = value.toByte()
                if (current == last) {
                    // The deprecated String(bytes, hibyte) constructor with hibyte 0 maps each
                    // byte b to the char b & 0xff, giving one char per byte.
                    return java.lang.String(result, 0).toString()
                }
                position++
                current++
                value += source!![position]
            }
        }
    }
}
