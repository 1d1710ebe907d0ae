/*
 * Holds the appearance settings of an oval overlay: theme, segment count, two colors, width,
 * height and radius. It gives them value semantics through copy, equals, hashCode and toString.
 * Each explicit getter, and some paths of the value methods, update two counters in the companion,
 * accessCounter and accessToggle, modulo 128. Those counters are static, so calls on any instance
 * change them for all instances. toString builds its field labels at run time: decodeChars and
 * decodeString each write one string into a one-element out array, resolving helper methods
 * through MethodRegistry and calling them by reflection, with buildName supplying some method
 * names from nameTable and nameSeed.
 */
package com.zenmebex.liveness.sdk.customization

import com.zenmebex.liveness.sdk.customization.Threshold as ArrayUtils
import com.zenmebex.liveness.sdk.customization.HighThreshold as DefaultTheme
import com.zenmebex.liveness.sdk.customization.SlotIndex as ResourceColor
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.CharCipherState
import com.zenmebex.internal.MethodRegistry
import com.zenmebex.internal.ObjectHelpers
import com.zenmebex.internal.StringCipherState
import java.lang.reflect.Method

/**
 * Colors and sizes of the elements in the oval overlay.
 *
 * @param theme A color theme.
 * @param segmentCount The number of segments in the segmented oval.
 * @param primaryColor The primary color of the overlay.
 * @param secondaryColor The secondary color of the overlay.
 * @param width The width, in relative units, of the oval in the overlay.
 * @param height The height, in relative units, of the oval in the overlay.
 * @param radius The radius, in relative units, of the oval in the overlay.
 */
class OverlayStyle(
    @JvmField val theme: ArrayUtils,
    @JvmField val segmentCount: Int,
    @JvmField val primaryColor: ErrorType,
    @JvmField val secondaryColor: ErrorType,
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val radius: Int
) {
    /**
     * Each instance gets its own new CustomizationState. equals, hashCode, copy and toString all
     * ignore it, so a copy starts with a fresh cache instead of sharing this one.
     */
    @JvmField
    val cache = CustomizationState()

    /**
     * Uses the default theme, 5 segments, the default colors, a width of 100,
     * a height of 50 and a radius of 5. The argument is ignored.
     */
    constructor(@Suppress("UNUSED_PARAMETER") flags: Int) : this(
        DefaultTheme(),
        5,
        // Color resource ids.
        ResourceColor(2131099772),
        ResourceColor(2131099774),
        100,
        50,
        5
    )

    /**
     * Delegates to the Int constructor with 0, so it produces the same defaults.
     */
    constructor() : this(0)

    /**
     * Each parameter defaults to this instance's value, so copy(width = 200) keeps the other six
     * settings. The result goes through the primary constructor, so cache is not carried over.
     */
    fun copy(
        theme: ArrayUtils = this.theme,
        segmentCount: Int = this.segmentCount,
        primaryColor: ErrorType = this.primaryColor,
        secondaryColor: ErrorType = this.secondaryColor,
        width: Int = this.width,
        height: Int = this.height,
        radius: Int = this.radius
    ): OverlayStyle = OverlayStyle(theme, segmentCount, primaryColor, secondaryColor, width, height, radius)

    /**
     * Adds 45 to accessToggle and stores the sum modulo 128 in accessCounter. For example,
     * accessToggle 1 gives next 46, accessCounter becomes 46, and theme is returned.
     */
    fun getTheme(): ArrayUtils {
        val next = accessToggle + 45
        accessCounter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return theme
    }

    /**
     * Updates both counters in turn: accessCounter = (accessToggle + 47) % 128, then accessToggle
     * = (accessCounter + 1) % 128. For example, accessToggle 1 gives accessCounter 48, then next
     * 49 and accessToggle 49, and width is returned.
     */
    fun getWidth(): Int {
        accessCounter = (accessToggle + 47) % 128
        val next = accessCounter + 1
        accessToggle = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return width
    }

    /**
     * Identity returns true at once, and any non-OverlayStyle returns false. Fields are then
     * compared in constructor order, and the first mismatch ends the check. cache takes no part in
     * equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            accessToggle = (accessCounter + 31) % 128
            return true
        }
        if (other !is OverlayStyle) {
            return false
        }
        if (theme != other.theme) {
            accessCounter = (accessToggle + 21) % 128
            return false
        }
        if (segmentCount != other.segmentCount) {
            return false
        }
        if (primaryColor != other.primaryColor) {
            return false
        }
        // Width, height and radius are compared only once the secondary colors match.
        if (secondaryColor == other.secondaryColor) {
            if (width != other.width) {
                return false
            }
            if (height != other.height) {
                accessToggle = (accessCounter + 55) % 128
                return false
            }
            if (radius != other.radius) {
                accessCounter = (accessToggle + 25) % 128
                return false
            }
            return true
        }
        val next = accessCounter + 51
        accessToggle = next % 128
        return next % 2 == 0
    }

    /**
     * Reads accessCounter once and derives both writes to accessToggle from that same value. For
     * example, accessCounter 0 gives next 1, accessToggle becomes 1, then the second write sets it
     * to (0 + 117) % 128 = 117.
     */
    fun getSecondaryColor(): ErrorType {
        var counter = accessCounter
        val next = counter + 1
        accessToggle = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        counter += 117
        accessToggle = counter % 128
        return secondaryColor
    }

    /**
     * Stores (accessToggle + 105) % 128 in accessCounter. For example, accessToggle 1 gives 106,
     * and primaryColor is returned.
     */
    fun getPrimaryColor(): ErrorType {
        val next = accessToggle + 105
        accessCounter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return primaryColor
    }

    /**
     * Works like getSecondaryColor with offsets 109 and 33. For example, accessCounter 0 gives
     * next 109, accessToggle becomes 109, and is then overwritten with 33.
     */
    fun getSegmentCount(): Int {
        var counter = accessCounter
        val next = counter + 109
        accessToggle = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        counter += 33
        accessToggle = counter % 128
        return segmentCount
    }

    /**
     * Folds the fields in the same order that equals compares them, with a multiplier of 31 at
     * each step. Equal instances therefore get equal hashes, and cache is left out as it is in
     * equals.
     */
    override fun hashCode(): Int {
        accessToggle = (accessCounter + 53) % 128
        val themeHash = theme.hashCode() * 31
        // ObjectHelpers.hashStep receives the Int field, the running hash and 31. The Int fields
        // go through this helper, while the two colors are added and multiplied inline.
        val segmentHash = ObjectHelpers.hashStep(segmentCount, themeHash, 31)
        val primaryHash = (primaryColor.hashCode() + segmentHash) * 31
        val secondaryHash = (secondaryColor.hashCode() + primaryHash) * 31
        val widthHash = ObjectHelpers.hashStep(width, secondaryHash, 31)
        val heightHash = ObjectHelpers.hashStep(height, widthHash, 31)
        // For a Kotlin Int, hashCode is the value itself, so radius is added unchanged as the last
        // term without a further multiply.
        val result = radius.hashCode() + heightHash
        val next = accessToggle + 39
        accessCounter = next % 128
        if (next % 2 != 0) {
            // Always throws ArithmeticException.
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val quotient = 20 / 0
        }
        return result
    }

    /**
     * accessCounter becomes (accessToggle + 95) % 128, then accessToggle becomes (accessCounter +
     * 111) % 128. For example, accessToggle 1 gives accessCounter 96, then next 207 and
     * accessToggle 79, and cache is returned.
     */
    fun getCache(): CustomizationState {
        accessCounter = (accessToggle + 95) % 128
        val next = accessCounter + 111
        accessToggle = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return cache
    }

    /**
     * Appends a decoded label and then the value for each of the seven settings in constructor
     * order, and closes the text through ObjectHelpers.appendAndClose. The labels are not stored
     * as literals. Each one comes from decodeChars or decodeString, with seeds that mix framework
     * calls on fixed arguments with large constants. That means every call to toString repeats the
     * decoding.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val offsetAfter = TextUtils.getOffsetAfter("", 0)
        val themeSeed = (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
        val themeLabel = arrayOfNulls<Any>(1)
        decodeChars(themeSeed, offsetAfter, "", "", themeLabel)
        // Each decoded label is read back from slot 0 of its one-element array and interned before
        // it is appended.
        val withTheme = builder.append((themeLabel[0] as String).intern()).append(theme)
        val segmentOffset = ViewConfiguration.getScrollBarSize() shr 8
        val segmentSeed = ((ViewConfiguration.getTapTimeout() shr 16) + 21925).toChar()
        val segmentLabel = arrayOfNulls<Any>(1)
        decodeChars(segmentSeed, segmentOffset, "", "", segmentLabel)
        val withSegments = withTheme.append((segmentLabel[0] as String).intern()).append(segmentCount)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The sign of scroll friction (1, 0 or -1) is subtracted from 1 and narrowed to a Short to
        // form the shift passed to decodeString.
        val primaryShift =
            (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toShort()
        val primaryBuilderSeed = TextUtils.indexOf("", '0', 0, 0) - 925904643
        val uptimeMillis = SystemClock.uptimeMillis()
        // Long.compareTo yields -1, 0 or 1 here, so this seed moves at most one step away from
        // -54.
        val primaryLengthSeed = uptimeMillis.compareTo(0L) - 54
        val primaryPositionSeed = (ViewConfiguration.getScrollBarSize() shr 8) - 588673336
        val scrollFriction1 = ViewConfiguration.getScrollFriction()
        val primaryMask =
            ((if (scrollFriction1 > 0.0f) 1 else if (scrollFriction1 == 0.0f) 0 else -1) - 103).toByte()
        val primaryLabel = arrayOfNulls<Any>(1)
        // decodeString takes five seeds in a fixed order: shift, builder seed, length seed,
        // position seed and mask. Swapping any two changes the decoded text.
        decodeString(primaryShift, primaryBuilderSeed, primaryLengthSeed, primaryPositionSeed, primaryMask, primaryLabel)
        val withPrimary = withSegments.append((primaryLabel[0] as String).intern()).append(primaryColor)
        val secondaryShift = (ViewConfiguration.getEdgeSlop() shr 16).toShort()
        val length = PointF.length(0.0f, 0.0f)
        val secondaryBuilderSeed = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) - 925904644
        val secondaryLengthSeed = Gravity.getAbsoluteGravity(0, 0) - 53
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val secondaryPositionSeed = -588673307 - currentThreadTimeMillis.compareTo(-1L)
        val secondaryMask = (119 - TextUtils.indexOf("", "", 0)).toByte()
        val secondaryLabel = arrayOfNulls<Any>(1)
        decodeString(
            secondaryShift, secondaryBuilderSeed, secondaryLengthSeed, secondaryPositionSeed, secondaryMask,
            secondaryLabel
        )
        val withSecondary = withPrimary.append((secondaryLabel[0] as String).intern()).append(secondaryColor)
        val resolveOpacity = Drawable.resolveOpacity(0, 0)
        val widthSeed = (View.MeasureSpec.getSize(0) + 709).toChar()
        val widthLabel = arrayOfNulls<Any>(1)
        // Drawable.resolveOpacity(0, 0) supplies the offset argument that decodeChars adds into
        // its table.
        decodeChars(widthSeed, resolveOpacity, "", "", widthLabel)
        val withWidth = withSecondary.append((widthLabel[0] as String).intern()).append(width)
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val heightOffset = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) - 1605242213
        val heightSeed = (TextUtils.indexOf("", "") + 13664).toChar()
        val heightLabel = arrayOfNulls<Any>(1)
        decodeChars(heightSeed, heightOffset, "", "", heightLabel)
        val withHeight = withWidth.append((heightLabel[0] as String).intern()).append(height)
        val radiusShift = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toShort()
        val radiusBuilderSeed = AndroidCharacter.getMirror('0').code - 925904692
        val radiusLengthSeed = -53 - KeyEvent.keyCodeFromString("")
        val radiusPositionSeed = -588673283 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val radiusMask = (Color.alpha(0) - 20).toByte()
        val radiusLabel = arrayOfNulls<Any>(1)
        decodeString(radiusShift, radiusBuilderSeed, radiusLengthSeed, radiusPositionSeed, radiusMask, radiusLabel)
        // Receives the builder with the radius label already appended, then the radius value and
        // the closing ')' character, and returns the finished string.
        val text = ObjectHelpers.appendAndClose(
            withHeight.append((radiusLabel[0] as String).intern()), radius, ')'
        )
        // The counter update happens only after the text is complete, so a failure during decoding
        // leaves accessToggle unchanged.
        accessToggle = (accessCounter + 31) % 128
        return text
    }

    /**
     * Static state shared by every OverlayStyle: the tables and seeds used by the decoders, the
     * four rolling counters, and the fixed keys.
     */
    companion object {
        /**
         * Filled by initTables and read by buildName. A null value changes only buildName's
         * starting value.
         */
        @JvmField
        var nameTable: ByteArray? = null

        /**
         * Callers subtract 4 from this to form buildName's arguments. With the value 4 set by
         * initTables, those arguments are all zero.
         */
        @JvmField
        var nameSeed: Int = 0

        /**
         * Runs when the companion is first initialized, so nameTable and nameSeed are set before
         * any decoder reads them.
         */
        init {
            initTables()
        }

        // Rolling state of the obfuscated control flow.
        @JvmField
        var decodeCounter = 0

        /**
         * Starts at 1, paired with decodeCounter. The decoders repeatedly recompute each of the
         * two from the other, modulo 128.
         */
        @JvmField
        var decodeToggle = 1

        /**
         * Together with accessToggle, updated by the instance getters, equals, hashCode and
         * toString. No method resets either of them.
         */
        @JvmField
        var accessCounter = 0

        @JvmField
        var accessToggle = 1

        /**
         * Used only in decodeChars, and only after XOR with 0xd2145c7775421472. That result is
         * folded into every output character.
         */
        @JvmField
        val charMaskLong = -3308918158072343438L

        @JvmField
        val charMaskInt = 1967264882

        @JvmField
        val charMaskChar = '\u1e0f'

        /**
         * Passed to decodeString as positionMask. It is used both as a helper argument and, after
         * XOR with 0x35516540a6074967, in the starting position.
         */
        @JvmField
        val positionKey = -2062469025

        /**
         * Passed as lengthMask to the helper that yields the character count, and reused in both
         * fallback count formulas.
         */
        @JvmField
        val lengthKey = -1509471917

        /**
         * Passed unchanged as the third argument of the append helper in decodeString.
         */
        @JvmField
        val appendKey = -1858640297

        /**
         * The byte source that decodeString reads backwards. It is initialized to an empty array,
         * so it is non-null from the start.
         */
        @JvmField
        val stringTable: ByteArray? = ByteArray(0)

        /** Builds a method name from [nameTable]. */
        @JvmStatic
        fun buildName(length: Short, start: Byte, base: Int): String {
            // The output has length * 2 + 1 bytes. For example, length 0 gives a single byte and
            // length 2 gives five.
            val last = length * 2
            // The first byte is 117 - base. index starts at 3 - start * 4 and moves forward one
            // entry per byte written.
            var value = 117 - base
            var index = 3 - start * 4
            val bytes = ByteArray(last + 1)
            val table = nameTable
            var position: Int
            // When nameTable is null, the first value also includes index. Otherwise both branches
            // start writing at position 0.
            if (table == null) {
                value = index + value
                position = 0
            } else {
                position = 0
            }
            // Writes the current value, and then returns if that was the last slot. Otherwise each
            // next value is the previous one plus nameTable[index], so the bytes form a running
            // sum over the table.
            while (true) {
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so the name length equals the
                    // array length.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                position++
                value = table!![index] + value
            }
        }

        /** Decodes [encodedText] with [keyText] and stores the result in `out[0]`. */
        @JvmStatic
        fun decodeChars(seed: Char, offset: Int, keyText: String, encodedText: String, out: Array<Any?>) {
            // Both counters are updated on entry, before any input is read.
            decodeToggle = (decodeCounter + 49) % 128
            // The key and table are copied into fresh arrays before being altered. The keyText and
            // encodedText passed in are never modified.
            val encoded = encodedText.toCharArray()
            val keySource = keyText.toCharArray()
            decodeCounter = (decodeToggle + 119) % 128
            val tableSource = "".toCharArray()
            val state = CharCipherState()
            val keyLength = keySource.size
            val keyChars = CharArray(keyLength)
            val tableLength = tableSource.size
            val tableChars = CharArray(tableLength)
            System.arraycopy(keySource, 0, keyChars, 0, keyLength)
            System.arraycopy(tableSource, 0, tableChars, 0, tableLength)
            // Only the first key character is mixed with seed. Only table entry 2 is shifted by
            // offset.
            keyChars[0] = (keyChars[0].code xor seed.code).toChar()
            tableChars[2] = tableChars[2] + offset.toChar().code
            val length = encoded.size
            val result = CharArray(length)
            state.index = 0
            // Produces one output character per encoded character, advancing state.index until it
            // reaches the encoded length.
            while (state.index < length) {
                decodeCounter = (decodeToggle + 49) % 128
                val firstArgs = arrayOf<Any?>(state)
                // Tries the registry cache first. Any Throwable is rethrown as its cause when it
                // has one, so reflective wrappers surface the underlying error.
                var firstMethod: Any? = try {
                    MethodRegistry.lookup(2041468518)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                var seedValue = nameSeed
                val firstIndex: Int
                val secondIndex: Int
                try {
                    // On a cache miss, the method is resolved by numeric id, size, tag and key.
                    // Its name comes from buildName, derived from nameSeed - 4.
                    if (firstMethod == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val id = packedPosition.compareTo(0L) + 5370
                        val size = 40 - (ViewConfiguration.getLongPressTimeout() shr 16)
                        val tag = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 5590).toChar()
                        val nameStart = (seedValue - 4).toByte()
                        firstMethod = MethodRegistry.resolve(
                            id, size, tag, -1821441444, false,
                            buildName(nameStart.toShort(), nameStart, nameStart.toInt()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    // invoke is called with a null receiver, so each resolved helper is treated as
                    // a static method taking the shared state object.
                    firstIndex = (firstMethod as Method).invoke(null, *firstArgs) as Int
                    val secondArgs = arrayOf<Any?>(state)
                    var secondMethod: Any? = MethodRegistry.lookup(292433533)
                    if (secondMethod == null) {
                        val id = ExpandableListView.getPackedPositionChild(0L) + 4607
                        val size = 46 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        val tag = (TextUtils.indexOf("", "", 0) + 26522).toChar()
                        val nameStart = (seedValue - 4).toByte()
                        secondMethod = MethodRegistry.resolve(
                            id, size, tag, -72385977, false,
                            buildName(nameStart.toShort(), nameStart, (nameStart.toInt() or 0x34).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    secondIndex = (secondMethod as Method).invoke(null, *secondArgs) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key character is chosen by state.index % 4, so the key cycles every four
                // positions. It is multiplied by 32718 before being passed to the third helper.
                val mixedKey = keyChars[state.index % 4].code * 32718
                val tableChar = tableChars[firstIndex]
                val thirdArgs = arrayOf<Any?>(state, mixedKey, tableChar.code)
                var thirdMethod: Any? = try {
                    MethodRegistry.lookup(-913819564)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val intType = Int::class.java
                try {
                    if (thirdMethod == null) {
                        thirdMethod = MethodRegistry.resolve(
                            405 - TextUtils.indexOf("", "", 0),
                            42 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            (17866 - ExpandableListView.getPackedPositionType(0L)).toChar(), 592014446, false,
                            "", arrayOf<Class<*>>(Any::class.java, intType, intType)
                        )
                    }
                    (thirdMethod as Method).invoke(null, *thirdArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // A second key character, chosen this time by secondIndex, feeds the fourth helper
                // together with the same table entry at firstIndex.
                val secondKey = keyChars[secondIndex].code * 32718
                val secondTableChar = tableChars[firstIndex]
                val nextChar: Char = try {
                    val fourthArgs = arrayOf<Any?>(secondKey, secondTableChar.code)
                    var fourthMethod: Any? = MethodRegistry.lookup(-140328202)
                    if (fourthMethod == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val id = 2471 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                        val size = (ViewConfiguration.getPressedStateDuration() shr 16) + 43
                        val tag = (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                        // Unlike the earlier lookups, this one lowers seedValue itself by 4. The
                        // new value is used as nameStart directly, without subtracting again.
                        seedValue -= 4
                        val nameStart = seedValue.toByte()
                        fourthMethod = MethodRegistry.resolve(
                            id, size, tag, 493065932, false,
                            buildName(nameStart.toShort(), nameStart, (nameStart.toInt() or 0x33).toByte().toInt()),
                            arrayOf<Class<*>>(intType, intType)
                        )
                    }
                    (fourthMethod as Method).invoke(null, *fourthArgs) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writes the new character into the table and the state's current character into
                // the key at secondIndex. The next iterations therefore see changed key and table
                // contents.
                tableChars[secondIndex] = nextChar
                val current = state.current
                keyChars[secondIndex] = current
                val index = state.index
                // Each output char is state.current XOR the encoded char, then XOR the three mask
                // terms, narrowed back to a char. The result for a position depends on every
                // earlier step through the updated key and table.
                result[index] = ((current.code xor encoded[index].code).toLong()
                        xor (charMaskLong xor 0xd2145c7775421472uL.toLong())
                        xor (charMaskInt.toLong() xor 0xd2145c7775421472uL.toLong()).toInt().toLong()
                        xor (charMaskChar.code.toLong() xor 0xd2145c7775421472uL.toLong()).toInt().toChar().code.toLong())
                    .toInt().toChar()
                state.index = index + 1
            }
            // The whole result is written to out[0] once the loop ends, so out is untouched if any
            // step throws.
            out[0] = String(result)
        }

        /** Decodes a string from [stringTable] and stores it in `out[0]`. */
        @JvmStatic
        fun decodeString(
            shift: Short,
            builderSeed: Int,
            lengthSeed: Int,
            positionSeed: Int,
            mask: Byte,
            out: Array<Any?>
        ) {
            // Works in up to three stages. First it gets a count from a helper. If that count is
            // -1, it recomputes the count from stringTable. Then it emits count characters,
            // reading stringTable backwards from a computed position.
            val lengthMask = lengthKey
            val state = StringCipherState()
            val builder = StringBuilder()
            val lengthArgs = arrayOf<Any?>(lengthSeed, lengthMask)
            var lengthMethod: Any? = try {
                MethodRegistry.lookup(1761940153)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            var seedValue = nameSeed
            val intType = Int::class.java
            var count: Int
            val tableMissing: Int
            try {
                if (lengthMethod == null) {
                    val id = 4297 - TextUtils.indexOf("", '0')
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val size = 76 - elapsedRealtimeNanos.compareTo(0L)
                    val tag = ((KeyEvent.getMaxKeyCode() shr 16) + 6903).toChar()
                    val nameStart = (seedValue - 4).toByte()
                    lengthMethod = MethodRegistry.resolve(
                        id, size, tag, -2084288893, false,
                        buildName(nameStart.toShort(), nameStart, (nameStart.toInt() or 7).toByte().toInt()),
                        arrayOf<Class<*>>(intType, intType)
                    )
                }
                // The helper receives lengthSeed and lengthKey. Its Int result is the number of
                // characters to emit.
                count = (lengthMethod as Method).invoke(null, *lengthArgs) as Int
                // Only -1 sets tableMissing. Any other value, including 0 or negatives, is kept as
                // the count.
                tableMissing = if (count == -1) 1 else 0
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val positionMask = positionKey
            val table = stringTable
            if (tableMissing != 0) {
                val toggle = decodeToggle + 109
                decodeCounter = toggle % 128
                if (toggle % 2 != 0) {
                    throw NullPointerException()
                }
                val decoded: ByteArray?
                if (table != null) {
                    val size = table.size
                    val bytes = ByteArray(size)
                    for (i in 0 until size) {
                        val raw = table[i]
                        val value: Byte = try {
                            val byteArgs = arrayOf<Any?>(raw.toInt())
                            var byteMethod: Any? = MethodRegistry.lookup(227563288)
                            if (byteMethod == null) {
                                val id = 5205 - MotionEvent.axisFromString("")
                                val sizeArg = (ViewConfiguration.getScrollBarSize() shr 8) + 42
                                val tag = (28682 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                                val nameStart = (seedValue - 4).toByte()
                                byteMethod = MethodRegistry.resolve(
                                    id, sizeArg, tag, -414121182, false,
                                    buildName(nameStart.toShort(), nameStart, seedValue.toByte().toInt()),
                                    arrayOf<Class<*>>(intType)
                                )
                            }
                            (byteMethod as Method).invoke(null, *byteArgs) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        bytes[i] = value
                    }
                    decoded = bytes
                } else {
                    decoded = table
                }
                decoded!!
                val next = decodeCounter + 45
                decodeToggle = next % 128
                val parity = next % 2
                val adjusted: Int
                // The parity of decodeCounter + 45 picks the formula. Both formulas read the byte
                // of stringTable at an index returned by the same registry helper, applied to
                // positionSeed and positionKey.
                if (parity == 0) {
                    val index: Int = try {
                        val indexArgs = arrayOf<Any?>(positionSeed, positionMask)
                        var indexMethod: Any? = MethodRegistry.lookup(1761940153)
                        if (indexMethod == null) {
                            val id = TextUtils.indexOf("", "", 0, 0) + 4298
                            val size = KeyEvent.getDeadChar(0, 0) + 75
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val tag = (6904 - zoomControlsTimeout.compareTo(0L)).toChar()
                            seedValue -= 4
                            val nameStart = seedValue.toByte()
                            indexMethod = MethodRegistry.resolve(
                                id, size, tag, -2084288893, false,
                                buildName(nameStart.toShort(), nameStart, (nameStart.toInt() or 7).toByte().toInt()),
                                arrayOf<Class<*>>(intType, intType)
                            )
                        }
                        (indexMethod as Method).invoke(null, *indexArgs) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Subtracts a constant, narrows to a byte, and takes the remainder by a masked
                    // lengthKey.
                    adjusted = (table!![index].toLong() - 3841963285461551463L).toInt().toByte() %
                            (lengthMask.toLong() and 0x35516540a6074967L).toInt()
                } else {
                    val index: Int = try {
                        val indexArgs = arrayOf<Any?>(positionSeed, positionMask)
                        var indexMethod: Any? = MethodRegistry.lookup(1761940153)
                        if (indexMethod == null) {
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val id = elapsedCpuTime.compareTo(0L) + 4297
                            val size = 74 - TextUtils.indexOf("", '0', 0)
                            val tag = (View.getDefaultSize(0, 0) + 6903).toChar()
                            seedValue -= 4
                            val nameStart = seedValue.toByte()
                            indexMethod = MethodRegistry.resolve(
                                id, size, tag, -2084288893, false,
                                buildName(nameStart.toShort(), nameStart, (nameStart.toInt() or 7).toByte().toInt()),
                                arrayOf<Class<*>>(intType, intType)
                            )
                        }
                        (indexMethod as Method).invoke(null, *indexArgs) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Takes the byte XOR a constant and adds lengthKey XOR that same constant.
                    adjusted = (table!![index].toLong() xor 0x35516540a6074967L).toInt().toByte() +
                            (lengthMask.toLong() xor 0x35516540a6074967L).toInt()
                }
                // The result is narrowed to a byte, so a recomputed count lies between -128 and
                // 127.
                count = adjusted.toByte().toInt()
            }
            // When count is zero or negative, nothing is appended and out[0] receives an empty
            // string.
            if (count > 0) {
                // The starting position is positionSeed + count - 2, plus positionKey XOR
                // 0x35516540a6074967, plus 1 only when tableMissing is 1.
                state.position = positionSeed + count - 2 + (positionMask.toLong() xor 0x35516540a6074967L).toInt() +
                        (if ((tableMissing xor 1) != 1) 1 else 0)
                val appendMask = appendKey
                // The append helper receives the state, builderSeed, appendKey and the builder.
                // Its return value is cast to StringBuilder, and state.lastChar is appended to
                // that.
                val appended: Any? = try {
                    val appendArgs = arrayOf<Any?>(state, builderSeed, appendMask, builder)
                    val appendMethod: Any? = MethodRegistry.lookup(-696819591)
                    ((if (appendMethod == null) MethodRegistry.resolve(
                        View.resolveSize(0, 0) + 201,
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 35,
                        (ViewConfiguration.getPressedStateDuration() shr 16).toChar(), 1018573891, false, "",
                        arrayOf<Class<*>>(Any::class.java, intType, intType, Any::class.java)
                    ) else appendMethod) as Method).invoke(null, *appendArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.lastChar)
                // previousChar carries each character forward, so every later character is built
                // relative to the one before it.
                state.previousChar = state.lastChar
                val decoded: ByteArray?
                if (table != null) {
                    val next = decodeCounter + 39
                    decodeToggle = next % 128
                    val size: Int
                    val bytes: ByteArray
                    var i: Int
                    if (next % 2 == 0) {
                        size = table.size
                        bytes = ByteArray(size)
                        i = 1
                    } else {
                        size = table.size
                        bytes = ByteArray(size)
                        i = 0
                    }
                    while (i < size) {
                        val toggle = decodeToggle + 65
                        decodeCounter = toggle % 128
                        if (toggle % 2 != 0) {
                            bytes[i] = (table[i].toLong() or 0x35516540a6074967L).toInt().toByte()
                            i = 0
                            continue
                        }
                        bytes[i] = (table[i].toLong() xor 0x35516540a6074967L).toInt().toByte()
                        i++
                    }
                    decoded = bytes
                } else {
                    decoded = table
                }
                val hasTable = if (decoded != null) 1 else 0
                var nextStep = 1
                // Steps run from 1 up to count - 1. Together with the first appended character,
                // that gives count characters in total.
                while (true) {
                    state.step = nextStep
                    if (state.step >= count) {
                        break
                    }
                    if (hasTable == 0) {
                        state.position--
                        throw NullPointerException()
                    }
                    // Reads stringTable at position, then moves position down by one, so bytes are
                    // consumed from high indexes toward low ones.
                    val raw = (table!![state.position--].toLong() xor 0x35516540a6074967L).toInt().toByte()
                    // Each character is the previous one plus ((raw + shift) narrowed to a byte)
                    // XOR mask. For example, raw 10, shift 2 and mask 0 add 12 to a previous code
                    // of 100, giving 112.
                    state.lastChar = state.previousChar + ((raw + shift).toByte().toInt() xor mask.toInt())
                    builder.append(state.lastChar)
                    state.previousChar = state.lastChar
                    nextStep = state.step + 1
                }
            }
            // The builder is written to out[0] only after the loop completes.
            out[0] = builder.toString()
        }

        /**
         * Sets nameTable to an empty array and nameSeed to 4. With these values, every nameStart
         * computed as nameSeed - 4 is 0, and buildName(0, 0, 0) returns a one-character name.
         */
        @JvmStatic
        fun initTables() {
            nameTable = ByteArray(0)
            nameSeed = 4
        }
    }
}
