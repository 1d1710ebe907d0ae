/*
 * Holds the settings of a liveness session and works out each effective value from an ABFlags
 * object, an explicit override or a built-in default. The getters read `flags` first and fall back
 * to AnalysisDefaults or fixed constants when a flag is null. setFlags applies a new ABFlags and
 * pushes its attempts, journal routing, validation and rules into other components before it
 * stores the flags and persists a copy. Nearly every method also advances cursorA and cursorB,
 * which live in the companion and so are shared by all instances. The companion holds string
 * helpers that build messages, storage keys and method names at runtime and resolve methods by
 * reflection through ReflectionCache.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.zenmebex.internal.AnalysisDefaults
import com.zenmebex.internal.ConfigValidator
import com.zenmebex.internal.EventJournalUploader
import com.zenmebex.internal.IndexCursor
import com.zenmebex.internal.JournalMode
import com.zenmebex.internal.OzActionCompanion
import com.zenmebex.internal.PairCursor
import com.zenmebex.internal.ReflectionCache
import com.zenmebex.internal.RuntimeStatics
import com.zenmebex.internal.RulesManager
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.SdkConfig
import com.zenmebex.liveness.sdk.core.model.OzAttemptsSettings
import com.zenmebex.liveness.sdk.core.model.OzLocalizationCode
import settings.FlagConstants
import java.lang.reflect.Method
import java.util.Locale

/**
 * `internalLocalization` receives the persisted copy of the flags in setFlags, and
 * `actionCompanion` decides the analysis default in isAnalysisEnabled.
 */
class OzConfig internal constructor(
    internal val internalLocalization: com.zenmebex.internal.OzLocalizationCode,
    journalUploader: EventJournalUploader,
    @JvmField val actionCompanion: OzActionCompanion
) {

    /**
     * Null until setFlags receives flags with an attempts entry; a later setFlags without attempts
     * leaves the earlier value in place.
     */
    @JvmField var attemptsSettings: OzAttemptsSettings? = null
    @JvmField var timeout: Long? = null
    @JvmField var localization: OzLocalizationCode? = null
    @JvmField var locale: Locale? = null
    /**
     * Read by isEnabled; nothing in this class assigns it, so it stays false unless a caller sets
     * it.
     */
    @JvmField var enabled: Boolean = false
    /**
     * Third source in getTimeout: it is used only when both timeoutOverride and flags.timeout are
     * null.
     */
    @JvmField var fallbackTimeout: Int? = null
    /**
     * Written only by setTimeout after its range check, and it takes precedence over every other
     * timeout source in getTimeout.
     */
    @JvmField var timeoutOverride: Int? = null
    @JvmField var sdkConfig: SdkConfig? = null
    @JvmField var actionSettings: ActionSettings = ActionSettings()
    /**
     * Created once per instance and declared val, so getSessionInfo always returns this same
     * object.
     */
    @JvmField val sessionInfo: TimedSample = TimedSample(0L, 1)
    /**
     * Starts as an empty ABFlags, so every getter returns its fallback until setFlags stores real
     * flags.
     */
    @JvmField var flags: ABFlags = ABFlags()
    @JvmField var environment: com.zenmebex.liveness.sdk.core.Environment? = null
    @JvmField var useMainCamera: Boolean = false
    /** Whether the quality analyses also send the lossless frames of their media to the server. */
    @JvmField var useLosslessFrames: Boolean = false
    /**
     * The public field and retrySettings() return the same object, so changes through either are
     * visible through both.
     */
    @JvmField var retrySettings: RetrySettings = RetrySettings()

    fun retrySettings(): RetrySettings = retrySettings

    // The platform level the capture path is chosen by.
    internal val deviceInfo: Int get() = android.os.Build.VERSION.SDK_INT

    /**
     * Returns the flags object currently stored, which setFlags replaces wholesale.
     */
    fun getFlags(): ABFlags {
        var state = cursorB
        val step = state + 53
        cursorA = step % 128
        val current: ABFlags
        if (step % 2 != 0) {
            current = this.flags
            val unused = 56 / 0
        } else {
            current = this.flags
        }
        state += 87
        cursorA = state % 128
        return current
    }

    /**
     * Returns the value derived in setFlags, or null if no flags carrying attempts have been
     * applied.
     */
    fun getAttemptsSettings(): OzAttemptsSettings? {
        val step = (cursorB + 117) % 128
        cursorA = step
        val settings = this.attemptsSettings
        cursorB = (step + 115) % 128
        return settings
    }

    /**
     * Falls back to 10,000,000 when recordSettings or its limit is null, for example with the
     * default empty flags; a limit of 5000 in the flags returns 5000.
     */
    fun getRecordLimit(): Int {
        val settings = flags.recordSettings
        if (settings != null) {
            val step = cursorA + 13
            cursorB = step % 128
            if (step % 2 == 0) {
                settings.limit
                throw NullPointerException()
            }
            val limit = settings.limit
            if (limit != null) {
                cursorB = (cursorA + 91) % 128
                return limit
            }
        }
        return 10_000_000
    }

    /**
     * An explicit flag wins; otherwise the answer comes from AnalysisDefaults for the companion
     * given at construction, so two configs with different companions can disagree.
     */
    fun isAnalysisEnabled(): Boolean {
        val flag = flags.analysisEnabled
        if (flag != null) {
            val step = cursorB + 91
            cursorA = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return flag
        }
        // Reached only when the flags leave analysisEnabled unset.
        val available = AnalysisDefaults.isEnabledFor(this.actionCompanion)
        cursorB = (cursorA + 49) % 128
        return available
    }

    fun getActionSettings(): ActionSettings {
        val step = cursorA + 27
        cursorB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return this.actionSettings
    }

    /**
     * A null livenessEnabled flag counts as disabled.
     */
    fun isLivenessEnabled(): Boolean {
        val liveness = flags.livenessEnabled
        val result: Boolean
        if (liveness != null) {
            val step = cursorA + 17
            cursorB = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            result = liveness
        } else {
            result = false
        }
        cursorA = (cursorB + 69) % 128
        return result
    }

    /**
     * Both the modes object and its verbose field may be null, and either one being null yields
     * false.
     */
    fun isVerboseEnabled(): Boolean {
        val modes = flags.modes
        if (modes != null) {
            val step = cursorA + 95
            cursorB = step % 128
            if (step % 2 == 0) {
                modes.verbose
                throw NullPointerException()
            }
            val verbose = modes.verbose
            if (verbose != null) {
                cursorA = (cursorB + 119) % 128
                return verbose
            }
        }
        cursorA = (cursorB + 51) % 128
        return false
    }

    /**
     * An explicit offlineMode flag always wins; without it the session is offline only when
     * AnalysisDefaults.isOnline() returns false.
     */
    fun isOfflineMode(): Boolean {
        val step = cursorB + 89
        cursorA = step % 128
        if (step % 2 != 0) {
            flags.offlineMode
            throw NullPointerException()
        }
        val offline = flags.offlineMode
        if (offline != null) {
            return offline
        }
        // With no flag and no connectivity this returns true, so offline mode can switch on
        // without being configured.
        if (!AnalysisDefaults.isOnline()) {
            cursorA = (cursorB + 39) % 128
            return true
        }
        return false
    }

    /**
     * A null debugEnabled flag counts as disabled.
     */
    fun isDebugEnabled(): Boolean {
        cursorB = (cursorA + 11) % 128
        val debug = flags.debugEnabled
        val result: Boolean
        if (debug != null) {
            cursorA = (cursorB + 61) % 128
            result = debug
        } else {
            result = false
        }
        val step = cursorA + 99
        cursorB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Resolves the timeout in a fixed order: the value from setTimeout, then flags.timeout, then
     * fallbackTimeout, then 700.
     */
    fun getTimeout(): Int {
        val step = cursorA + 69
        cursorB = step % 128
        val override: Int?
        if (step % 2 == 0) {
            override = this.timeoutOverride
            val unused = 48 / 0
        } else {
            override = this.timeoutOverride
        }
        // For example, with no override and flags.timeout of 900 the result is 900; with all three
        // sources null it is 700.
        val value = override ?: flags.timeout ?: fallbackTimeout ?: 700
        val endStep = cursorA + 85
        cursorB = endStep % 128
        if (endStep % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * A null displayEnabled flag counts as disabled.
     */
    fun isDisplayEnabled(): Boolean {
        cursorA = (cursorB + 109) % 128
        val display = flags.displayEnabled
        if (display != null) {
            return display
        }
        cursorB = (cursorA + 23) % 128
        return false
    }

    /**
     * Unlike the other boolean getters this defaults to true, so auto start stays on unless the
     * flags set modes.autoStart to false.
     */
    fun isAutoStart(): Boolean {
        val modes = flags.modes
        if (modes != null) {
            cursorB = (cursorA + 117) % 128
            val autoStart = modes.autoStart
            if (autoStart != null) {
                return autoStart
            }
        }
        cursorA = (cursorB + 35) % 128
        return true
    }

    /**
     * A null soundEnabled flag counts as disabled; both counter updates read cursorA, so only the
     * second assignment survives.
     */
    fun isSoundEnabled(): Boolean {
        val sound = flags.soundEnabled
        if (sound != null) {
            cursorB = (cursorA + 57) % 128
            cursorB = (cursorA + 119) % 128
            return sound
        }
        return false
    }

    fun getSessionInfo(): TimedSample {
        var state = cursorA
        val step = state + 119
        cursorB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        state += 39
        cursorB = state % 128
        if (state % 2 == 0) {
            throw NullPointerException()
        }
        return this.sessionInfo
    }

    /**
     * Returns the plain `enabled` field, which no flag affects.
     */
    fun isEnabled(): Boolean {
        val step = cursorB + 81
        cursorA = step % 128
        if (step % 2 != 0) {
            val value = this.enabled
            val unused = 85 / 0
            return value
        }
        return this.enabled
    }

    /**
     * Stores the given object itself, so later changes the caller makes to it show up here.
     */
    fun setActionSettings(ozActionSettings: ActionSettings) {
        val state = cursorB
        this.actionSettings = ozActionSettings
        cursorA = (state + 115) % 128
    }

    /**
     * Stores an accepted value as timeoutOverride; any other value ends in an
     * IllegalArgumentException whose message is decoded at runtime.
     */
    fun setTimeout(value: Int) {
        val step = cursorB + 103
        var state = step % 128
        cursorA = state
        // The upper bound is exclusive, and the lower bound depends on the parity of `step`: when
        // step is even, 500 to 5000 is accepted, so 700 passes and 5001 fails.
        if ((if (step % 2 != 0) 22126 <= value else 500 <= value) && value < 5001) {
            state += 81
            cursorB = state % 128
            timeoutOverride = value
            return
        }
        // decrypt returns its result through a one-slot array, which is why `out` is created and
        // then read back as a String.
        val length = 45 - (ViewConfiguration.getEdgeSlop() shr 16)
        val out = arrayOfNulls<Any>(1)
        decrypt("", length, out)
        val message = (out[0] as String).intern()
        throw IllegalArgumentException(message)
    }

    /**
     * A null argument changes nothing but the counter. Otherwise the steps run in order: attempts,
     * journal routing, validation, rules, storing, persisting.
     */
    fun setFlags(abflags: ABFlags?) {
        cursorA = (cursorB + 17) % 128
        if (abflags != null) {
            val attempts = abflags.attempts
            if (attempts != null) {
                // Builds a new OzAttemptsSettings from the two counts, replacing any earlier value
                // held by the config.
                this.attemptsSettings = OzAttemptsSettings(attempts.singleCount, attempts.commonCount)
                cursorB = (cursorA + 31) % 128
            }

            val mode = abflags.journalMode
            if (mode != null) {
                cursorB = (cursorA + 99) % 128
                // A mode value that fromValue maps to null falls back to JournalMode.DEFAULT, so
                // routing is always set once a mode is present.
                LivenessSdk.journal.setRouting(JournalMode.fromValue(mode) ?: JournalMode.DEFAULT)
            }

            val validation = abflags.validation
            if (validation != null) {
                cursorB = (cursorA + 63) % 128
                // If verifyConfig throws, none of the later steps run, so the rules and the stored
                // flags keep their previous values.
                ConfigValidator.verifyConfig(validation)
                val code = FlagConstants.DEFAULT
            }

            // Rules are updated only when the new flags carry them; absent rules leave
            // RulesManager as it was.
            abflags.rules?.let { RulesManager.updateRules(it) }
            // The flags are stored before the copy is persisted, so the getters already see them
            // even if persisting fails.
            this.flags = abflags
            val length = 50 - TextUtils.lastIndexOf("", '0', 0)
            val out = arrayOfNulls<Any>(1)
            decrypt("", length, out)
            // The storage key is decoded at runtime through the same helper as the setTimeout
            // message.
            val key = (out[0] as String).intern()
            // Copy with every value kept except the twelfth, which is cleared.
            val flagsCopy = abflags.copy(
                abflags.component1(),
                abflags.component2(),
                abflags.component3(),
                abflags.component4(),
                abflags.component5(),
                abflags.component6(),
                abflags.component7(),
                abflags.component8(),
                abflags.component9(),
                abflags.component10(),
                abflags.component11(),
                null
            )
            // Persists a single entry under the decoded key; only the stored copy has its twelfth
            // value cleared, and this.flags keeps the original.
            internalLocalization.writeEntries(*arrayOf(Pair(key, flagsCopy)))
            val step = cursorA + 69
            cursorB = step % 128
            if (step % 2 == 0) {
                val unused = 77 / 0
            }
        }
    }

    companion object {
        /**
         * Filled by initDecodeKey and read by callHook, whose method name is built from these
         * bytes.
         */
        @JvmField
        var sKeyBytesA: ByteArray? = null

        /**
         * Filled by initStringTable and read by decodeName, one byte per output character after
         * the first.
         */
        @JvmField
        var decodeTable: ByteArray? = null

        // Control-flow state shared by the methods of this class.
        @JvmField
        var seedA: Int = 0

        @JvmField
        var seedB: Int = 1

        /**
         * Static, so the updates every instance method makes to it are shared across all OzConfig
         * objects.
         */
        @JvmField
        var cursorA: Int = 0

        @JvmField
        var cursorB: Int = 1

        @JvmField
        val SECOND_KEY: Char = '\u26bb'

        @JvmField
        val SECOND_MIX: Char = '\uca2b'

        @JvmField
        val FIRST_KEY: Char = '\u6e2e'

        @JvmField
        val FIRST_MIX: Char = '\ud0f5'

        /**
         * Source for decryptChars, which reads `length` entries starting at `offset`.
         */
        @JvmField
        val ENCODED_CHARS: CharArray = charArrayOf()

        /**
         * Passed to the second per-character reflective call in decryptChars, together with the
         * position and the caller's key.
         */
        @JvmField
        val CHAR_KEY: Long = -7530948664850924656L

        /**
         * Runs when the companion is first initialised, so both tables are assigned before any
         * helper can read them.
         */
        init {
            initStringTable()
            initDecodeKey()
        }

        // Builds a short name from the decode table, one byte per step.
        @JvmStatic
        fun decodeName(offset: Int, count: Int, base: Int): String {
            // The first byte is 120 minus `base`; each later byte subtracts the next decodeTable
            // entry from the running value, and the output has count * 3 + 1 bytes.
            var value = 120 - base
            val length = count * 3 + 1
            var index = offset + 4
            val result = ByteArray(length)
            val table = decodeTable
            var position = 0
            // Without a table the starting value comes from the index and length instead; with
            // count 0 the loop writes one byte and breaks before it reads the table.
            if (table == null) {
                value = index + -length
            }
            while (true) {
                index++
                val next = position + 1
                result[position] = value.toByte()
                // The break comes before the table read, so a call producing `length` bytes reads
                // only length - 1 table entries.
                if (next == length) {
                    break
                }
                value += -table!![index]
                position = next
            }
            return String(result, Charsets.ISO_8859_1)
        }

        // Decodes the input two characters at a time in sixteen rounds and stores the first
        // length characters in out[0].
        @JvmStatic
        fun decrypt(encoded: String, length: Int, out: Array<Any?>) {
            val step = seedA + 63
            seedB = step % 128
            if (step % 2 == 0) {
                val unused = 16 / 0
            }
            // The input is processed two characters at a time, and `output` has the full input
            // size before it is cut to `length` at the end.
            val input = encoded.toCharArray()
            val cursor = PairCursor()
            val output = CharArray(input.size)
            cursor.index = 0
            val block = CharArray(2)
            while (cursor.index < input.size) {
                var position = cursor.index
                seedB = (seedA + 13) % 128
                block[0] = input[position]
                position++
                block[1] = input[position]
                // `sum` is reduced by a fixed step after each of the sixteen rounds, so every
                // round mixes with a different value.
                var sum = 58224
                val intType = Int::class.javaPrimitiveType!!
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    val leftMix = (left.code + sum) xor
                        ((left.code shl 4) + (FIRST_KEY.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    val firstMix = FIRST_MIX
                    // Each round first computes a new right half from the left half and `sum`,
                    // then a new left half from that new right half; swapping the two updates
                    // would change every result.
                    val newRight = try {
                        val args = arrayOf<Any?>(right.code, leftMix, leftShift, firstMix.code)
                        // The reflective method is cached under this id, so the platform-derived
                        // lookup arguments are computed only on the first miss.
                        var method = ReflectionCache.get(1588842985)
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val first = 1602 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                            val second = (ViewConfiguration.getTapTimeout() shr 16) + 44
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val seed = ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar()
                            val start: Byte = -1
                            val next = (start + 1).toByte()
                            method = ReflectionCache.load(
                                first, second, seed, -1267563053, false,
                                decodeName(start.toInt(), next.toInt(), (next + 1).toByte().toInt()),
                                arrayOf<Class<*>>(intType, intType, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause of a reflective failure so callers see the underlying
                        // exception rather than the invocation wrapper.
                        throw e.cause ?: e
                    }
                    block[1] = newRight
                    val oldLeft = block[0]
                    val rightMix = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (SECOND_KEY.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val rightShift = newRight.code ushr 5
                    val secondMix = SECOND_MIX
                    val newLeft = try {
                        val args = arrayOf<Any?>(oldLeft.code, rightMix, rightShift, secondMix.code)
                        var method = ReflectionCache.get(1588842985)
                        if (method == null) {
                            val first = 1601 - KeyEvent.getDeadChar(0, 0)
                            val second = 43 - KeyEvent.getModifierMetaStateMask().toByte()
                            val seed = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                            val start: Byte = -1
                            val next = (start + 1).toByte()
                            method = ReflectionCache.load(
                                first, second, seed, -1267563053, false,
                                decodeName(start.toInt(), next.toInt(), (next + 1).toByte().toInt()),
                                arrayOf<Class<*>>(intType, intType, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                    seedB = (seedA + 25) % 128
                }
                // The block goes to the position read before the cursor call; cursor.index changes
                // nowhere else in this loop, so that call is what moves it on and ends the loop.
                val blockStart = cursor.index
                output[blockStart] = block[0]
                output[blockStart + 1] = block[1]
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = ReflectionCache.get(606158476)
                    if (method == null) {
                        val first = (ViewConfiguration.getTapTimeout() shr 16) + 4373
                        val second = Color.blue(0) + 45
                        val seed = (29075 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                        val start: Byte = -1
                        val next = (start + 1).toByte()
                        method = ReflectionCache.load(
                            first, second, seed, -824153418, false,
                            decodeName(start.toInt(), next.toInt(), next.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first `length` decoded characters become the result; a longer input is cut
            // short.
            out[0] = String(output, 0, length)
        }

        // Decodes length characters of the encoded table, starting at offset, into out[0].
        @JvmStatic
        fun decryptChars(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // Works in two passes: the first turns each encoded character into a long through two
            // reflective calls, and the second narrows those longs to characters.
            val cursor = IndexCursor()
            val values = LongArray(length)
            cursor.index = 0
            val intType = Int::class.javaPrimitiveType!!
            val longType = Long::class.javaPrimitiveType!!
            while (cursor.index < length) {
                val position = cursor.index
                seedA = (seedB + 57) % 128
                val encodedChar = ENCODED_CHARS[offset + position]
                // The first call maps the raw character code to a long, which the second call
                // combines with the position, CHAR_KEY and `key`.
                val packed = try {
                    val args = arrayOf<Any?>(encodedChar.code)
                    var method = ReflectionCache.get(-572730255)
                    if (method == null) {
                        val first = KeyEvent.keyCodeFromString("") + 3188
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val second = 44 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        val seed = (9567 - TextUtils.indexOf("", '0')).toChar()
                        val start: Byte = -1
                        val next = (start + 1).toByte()
                        method = ReflectionCache.load(
                            first, second, seed, 924680267, false,
                            decodeName(start.toInt(), next.toInt(), (next.toInt() or 0x15).toByte().toInt()),
                            arrayOf<Class<*>>(intType)
                        )
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val index = position.toLong()
                val charKey = CHAR_KEY
                val decoded = try {
                    val args = arrayOf<Any?>(packed, index, charKey, key.code)
                    var method = ReflectionCache.get(1318105616)
                    if (method == null) {
                        val first = 4117 - TextUtils.lastIndexOf("", '0')
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val second = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 46
                        val seed = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 19123).toChar()
                        val start: Byte = -1
                        val next = (start + 1).toByte()
                        val name = decodeName(start.toInt(), next.toInt(), (next.toInt() or 0x13).toByte().toInt())
                        val types = arrayOf<Class<*>>(longType, longType, longType, intType)
                        method = ReflectionCache.load(first, second, seed, -1538136534, false, name, types)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Results are kept by position, so the second pass can read them in the same
                // order.
                values[position] = decoded
                // As in decrypt, this reflective call with the cursor is what advances
                // cursor.index in the first pass.
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = ReflectionCache.get(1429364011)
                    if (method == null) {
                        val first = (ViewConfiguration.getJumpTapTimeout() shr 16) + 4041
                        val second = 76 - ImageFormat.getBitsPerPixel(0)
                        val seed = (52131 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                        val start: Byte = -1
                        val next = (start + 1).toByte()
                        method = ReflectionCache.load(
                            first, second, seed, -1074591471, false,
                            decodeName(start.toInt(), next.toInt(), (next.toInt() or 0x16).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            cursor.index = 0
            seedA = (seedB + 15) % 128
            while (cursor.index < length) {
                val position = cursor.index
                // toInt().toChar() keeps only the low sixteen bits of each decoded long.
                chars[position] = values[position].toInt().toChar()
                // The second pass moves its cursor through the same cached method id as the first.
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = ReflectionCache.get(1429364011)
                    if (method == null) {
                        val first = Color.argb(0, 0, 0, 0) + 4041
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val second = 78 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                        val seed = (52131 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                        val start: Byte = -1
                        val next = (start + 1).toByte()
                        method = ReflectionCache.load(
                            first, second, seed, -1074591471, false,
                            decodeName(start.toInt(), next.toInt(), (next.toInt() or 0x16).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(chars)
        }

        // Looks up two methods of RuntimeStatics by decoded names and calls them with the combined value.
        @JvmStatic
        fun callHook(low: Long, high: Long) {
            // Packs the two halves into one long: low 5 and high 1 give 4,294,967,301; a negative
            // `low` is sign-extended and also flips the upper bits.
            val combined = low xor (high shl 32)
            // The instance comes from a static field of RuntimeStatics and is the receiver for the
            // first method call.
            val instance = RuntimeStatics::class.java.getField("getMediaSet").get(null)
            cursorB = (cursorA + 9) % 128
            val intType = Int::class.javaPrimitiveType!!
            try {
                val args = arrayOf<Any?>(905)
                val keys = sKeyBytesA
                // keys[4] - 1 sets the start value, the first key index and the name length of 11
                // - shift * 4 bytes; with shift 0 the name has 11 bytes and reading starts at
                // keys[4].
                val shift = (keys!![4] - 1).toByte()
                val shiftCopy = shift
                var value = 103 - shift * 3
                var keyIndex = shiftCopy * 4 + 4
                val nameOffset = shiftCopy * 4
                val nameBytes = ByteArray(11 - nameOffset)
                val last = 10 - nameOffset
                var position = 0
                while (true) {
                    nameBytes[position] = value.toByte()
                    val next = position + 1
                    if (position == last) {
                        val name = String(nameBytes, Charsets.ISO_8859_1)
                        // The built name is resolved as a public method taking one int and called
                        // on the instance with the fixed argument.
                        val method = RuntimeStatics::class.java.getMethod(name, intType)
                        method.isAccessible = true
                        method.invoke(instance, *args)
                        break
                    }
                    // Each further character is the previous value plus the next key byte minus 3.
                    value = value + keys[keyIndex] - 3
                    keyIndex++
                    position = next
                }
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The field is read again after the first call, so `target` reflects whatever that
            // call left in it.
            val target = RuntimeStatics::class.java.getField("getMediaSet").get(null)
            try {
                val args = arrayOf<Any?>(combined)
                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                val nameLength = 8 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                val nameOut = arrayOfNulls<Any>(1)
                decrypt("", nameLength, nameOut)
                val name = (nameOut[0] as String).intern()
                // A static method of Long taking a primitive long, with a decoded name, turns
                // `combined` into the boxed value passed on.
                val method = Long::class.javaObjectType.getMethod(name, Long::class.javaPrimitiveType!!)
                method.isAccessible = true
                val boxed = method.invoke(null, *args)
                // The argument order matches the parameter types given to getMethod below:
                // RuntimeStatics, int, Long, boolean, int, Any.
                val callArgs = arrayOf<Any?>(target, 205, boxed, false, 4, null)
                val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val charKey = ((if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1) - 1).toChar()
                val charOffset = -1 - TextUtils.indexOf("", '0')
                val maxVolume = AudioTrack.getMaxVolume()
                val charCount = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 23
                val methodOut = arrayOfNulls<Any>(1)
                // The hook's name is decoded from ENCODED_CHARS through decryptChars, using a key,
                // offset and count taken from platform calls.
                decryptChars(charKey, charOffset, charCount, methodOut)
                val methodName = (methodOut[0] as String).intern()
                val hook = RuntimeStatics::class.java.getMethod(
                    methodName,
                    RuntimeStatics::class.java,
                    intType,
                    Long::class.javaObjectType,
                    Boolean::class.javaPrimitiveType!!,
                    intType,
                    Any::class.java
                )
                hook.isAccessible = true
                hook.invoke(null, *callArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        @JvmStatic
        fun initDecodeKey() {
            // Assigns the array read by callHook; the companion init runs this before any
            // decoding.
            sKeyBytesA = byteArrayOf()
        }

        @JvmStatic
        fun initStringTable() {
            // Assigns the table read by decodeName; the companion init calls this before
            // initDecodeKey.
            decodeTable = byteArrayOf()
        }
    }
}
