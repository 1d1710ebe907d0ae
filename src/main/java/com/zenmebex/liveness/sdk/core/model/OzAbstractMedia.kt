/*
 * Models captured liveness media as a sealed family of three kinds: a video, a single photo and a
 * packed set of shots. Each is backed by a MediaSource and carries a tag, extra tags, a string
 * metadata map, internal metadata and an optional iat. The base class derives names, paths, files
 * and image paths from the subtype's sources, and it can turn a lossless source into a standalone
 * photo; the config-taking overload of extractLosslessFrame gates that by a metadata flag and
 * config switches. Each subtype writes itself to a Parcel field by field, and its creator must
 * read the same fields back in the same order. Companion objects hold string decoders that resolve
 * helper methods through MethodCache and call them by reflection, and many accessors step shared
 * counters kept between 0 and 127.
 */
package com.zenmebex.liveness.sdk.core.model

import android.media.AudioTrack
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.CharDecodeState
import com.zenmebex.internal.MediaType
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.StringDecodeState
import java.lang.reflect.Method
import android.os.Process
import android.util.TypedValue
import android.view.MotionEvent
import com.zenmebex.internal.CallNoise
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MediaSessionData
import com.zenmebex.internal.MediaSource
import com.zenmebex.liveness.sdk.customization.OzConfig
import java.io.File
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import com.zenmebex.internal.IndexHolder
import com.zenmebex.internal.InternalMetaData
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Bitmap
import com.zenmebex.internal.MediaPacker
import com.zenmebex.liveness.sdk.core.LivenessSdk
import java.util.LinkedHashMap
import kotlin.math.sign


/**
 * Base class with tag [OzMediaTag] for working with media
 */
/**
 * Base class to describe media.
 */
@Suppress("ParcelCreator")
sealed class OzAbstractMedia : Parcelable {

    /**
     * Null in the base class. OzVideo and OzShotSet replace it with a non-null tag and
     * OzDocumentPhoto with a nullable var, so code holding only an OzAbstractMedia must handle
     * null. The getter advances the companion counters before returning the stored value.
     */
    open val tag: OzMediaTag? = null
        get() {
            val index = (counterSeed + 57) % 128
            counterIndex = index
            val value = field
            counterSeed = (index + 7) % 128
            return value
        }

    /**
     * Backing store for overrideMediaName; while it is non-null, mediaName returns it instead of a
     * name taken from the source path. No writeToParcel in these classes writes it, so a media
     * recreated from a parcel falls back to the path-derived name.
     */
    @Transient
    private var overrideName: String? = null

    /**
     * Internal read and write access to overrideName. Both directions also step the shared
     * counters, so every call changes companion state even though the stored value is a plain
     * field.
     */
    internal var overrideMediaName: String?
        get() {
            val index = (counterSeed + 103) % 128
            counterIndex = index
            val value = overrideName
            counterSeed = (index + 121) % 128
            return value
        }
        set(value) {
            val index = counterIndex
            overrideName = value
            counterSeed = (index + 15) % 128
        }

    /**
     * Optional score kept only in memory. None of the writeToParcel methods or copy functions here
     * carry it, so a copy or a recreated instance starts with null.
     */
    @Transient
    internal var onDeviceConfidenceScore: Float? = null
        get() {
            val seed = counterSeed
            val value = field
            counterIndex = (seed + 53) % 128
            return value
        }
        set(value) {
            var seed = counterSeed
            val next = seed + 75
            counterIndex = next % 128
            val parity = next % 2
            field = value
            if (parity == 0) {
                throw NullPointerException()
            }
            seed += 11
            counterIndex = seed % 128
        }

    /**
     * The base returns null. OzVideo answers with its analyses source and OzShotSet with its
     * constructor value, while OzDocumentPhoto keeps this null. losslessFrameName,
     * losslessFramePath, getLosslessFrameData and both extractLosslessFrame overloads start from
     * this value and yield null or no photo when it is absent.
     */
    internal open val losslessMedia: MediaSource? = null
        get() {
            val next = counterIndex + 53
            var index = next % 128
            counterSeed = index
            val value: MediaSource?
            if (next % 2 != 0) {
                value = field
                val unused = 40 / 0
            } else {
                value = field
            }
            index += 25
            counterIndex = index % 128
            if (index % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * Empty in the base; OzVideo serves containerTags here, and extractLosslessFrame appends to
     * whatever the subtype returns when it builds a photo.
     */
    open val additionalTags: List<String> = emptyList()

    /**
     * Each subtype overrides this with its own storage, so the base field is only a fallback.
     * copyWithMetadata and extractLosslessFrame read it through the override and build new maps
     * rather than changing it in place.
     */
    open var metaData: Map<String, String> = emptyMap()
        get() {
            val next = counterSeed + 11
            counterIndex = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return field
        }
        set(value) {
            val next = counterSeed + 41
            counterIndex = next % 128
            if (next % 2 == 0) {
                field = value
                throw NullPointerException()
            }
            field = value
            counterSeed = (counterIndex + 101) % 128
        }

    /**
     * DEFAULT unless a subtype overrides it. OzVideo returns the type it was built or parceled
     * with, and OzShotSet defaults to SHOT_SET.
     */
    internal open val mediaType: MediaType = MediaType.DEFAULT
        get() {
            val index = counterIndex
            val value = field
            val next = index + 55
            counterSeed = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

    @Transient
    private val sessionData: MediaSessionData = MediaSessionData()

    /**
     * The primary source each subtype must supply; mediaName and the path fields of OzVideo and
     * OzShotSet are derived from it.
     */
    internal abstract val mediaSource: MediaSource

    /**
     * Takes the text after the last slash of the lossless source's source path, for example
     * frame.jpg from a/b/frame.jpg, and a path without a slash is returned whole. Null when there
     * is no lossless media or its source path is null.
     */
    val losslessFrameName: String?
        get() {
            val media = losslessMedia
            if (media != null) {
                val mediaSet = media.getSourcePath()
                if (mediaSet != null) {
                    counterIndex = (counterSeed + 65) % 128
                    val name = mediaSet.substringAfterLast('/')
                    counterIndex = (counterSeed + 41) % 128
                    return name
                }
            }
            return null
        }

    /**
     * Local path of the lossless source as reported by getLocalPath, or null when the subtype has
     * no lossless media.
     */
    val losslessFramePath: String?
        get() {
            val media = losslessMedia
            if (media != null) {
                val next = counterSeed + 39
                counterIndex = next % 128
                val parity = next % 2
                val path = media.getLocalPath()
                if (parity == 0) {
                    val unused = 1 / 0
                }
                return path
            }
            counterIndex = (counterSeed + 109) % 128
            return null
        }

    /**
     * Prefers the override; otherwise it cuts mediaSource.getSourcePath() after its last slash, so
     * /data/v/clip.mp4 gives clip.mp4. A name set through overrideMediaName wins even when the
     * path differs.
     */
    internal val mediaName: String
        get() {
            var name = overrideName
            if (name == null) {
                counterIndex = (counterSeed + 5) % 128
                name = mediaSource.getSourcePath().substringAfterLast('/')
            }
            val next = counterSeed + 85
            counterIndex = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return name
        }

    /**
     * True only for OzVideo instances; photos and shot sets give false.
     */
    internal val isVideo: Boolean
        get() {
            val next = counterSeed + 101
            counterIndex = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return this is OzVideo
        }

    /**
     * The when is exhaustive because the class is sealed, so a new subtype will not compile until
     * it gets a branch here. A video uses preferredMediaPath and falls back to videoPath only when
     * that is null, and a shot set uses its archive path captured at construction.
     */
    fun getMediaFile(): File = when (this) {
        is OzVideo -> File(preferredMediaPath ?: videoPath)
        is OzDocumentPhoto -> File(photoPath)
        is OzShotSet -> File(getArchivePath())
    }

    /**
     * Hands mediaSource to MediaSource.dispatch together with fixed selector values and fresh
     * CallNoise values. Whatever comes back is cast to Boolean, so a non-Boolean result ends in a
     * ClassCastException; the check itself lives in dispatch.
     */
    fun validate(): Boolean {
        counterIndex = (counterSeed + 109) % 128
        val args = arrayOf<Any>(mediaSource)
        val noise = CallNoise.next()
        val noise1 = CallNoise.next()
        val result = MediaSource.dispatch(
            -1456502616, noise, CallNoise.next(), 1456502617, noise1, args, CallNoise.next()
        ) as Boolean
        counterSeed = (counterIndex + 83) % 128
        return result
    }

    /**
     * Returns a list with at most one photo. A metadata entry under a decoded key is read as a
     * force flag. When it is not set, disabled liveness drops the selfie tagging and disabled
     * display drops the photo entirely. For example, the entry TRUE keeps the photo whatever the
     * config says, while a missing entry with display disabled gives an empty list.
     */
    internal fun extractLosslessFrame(config: OzConfig): List<OzAbstractMedia> {
        val metaData = metaData
        var isVerboseModeEnabled = false
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val fractionSign = if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
        var isLoggEnabled = true
        val keyHolder = arrayOfNulls<Any>(1)
        // The sign computed above chooses the key argument of decodeString; the decoded text is
        // the metadata key looked up on the next line.
        decodeString("", fractionSign + 1, keyHolder)
        var value = metaData[(keyHolder[0] as String).intern()]
        // A missing entry is replaced by a decoded default string, so parseBoolean below always
        // gets a value taken either from the map or from the decoder.
        if (value == null) {
            val uptimeMillis = SystemClock.uptimeMillis()
            val uptimeSign = if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1
            val defaultHolder = arrayOfNulls<Any>(1)
            decodeString("", uptimeSign, defaultHolder)
            value = (defaultHolder[0] as String).intern()
            counterSeed = (counterIndex + 55) % 128
        }
        // parseBoolean is true only for the text true in any letter case; every other value counts
        // as not forced.
        val isForced = java.lang.Boolean.parseBoolean(value)
        // isLoggEnabled is later passed as isSelfieCameraMedia. Turning it off removes the
        // PhotoSelfie tag and the extra model metadata but still allows a photo to be built.
        if (!isForced && !config.isLivenessEnabled()) {
            isLoggEnabled = false
        }
        // A null verbose mode leaves the flag false, and the value only decides whether the built
        // photo gets the extra decoded tag. This branch also steps the counters kept in OzConfig's
        // companion, so it changes state shared with that class.
        val verboseFlag = config.flags.modes?.verbose
        if (verboseFlag != null) {
            val next = OzConfig.seedA + 17
            OzConfig.seedB = next % 128
            if (next % 2 != 0) {
                isVerboseModeEnabled = verboseFlag
                val unused = 91 / 0
            } else {
                isVerboseModeEnabled = verboseFlag
            }
        } else {
            OzConfig.seedB = (OzConfig.seedA + 43) % 128
        }
        // The photo is built before the display check, so the overload runs, including its
        // decoding and Base64 work, even when the result is dropped right after.
        var media: OzAbstractMedia? = extractLosslessFrame(isLoggEnabled, isVerboseModeEnabled)
        // The display switch is consulted only when the metadata flag did not force extraction; a
        // forced flag bypasses both config checks.
        if (!isForced) {
            val next = counterIndex + 105
            counterSeed = next % 128
            if (next % 2 != 0) {
                config.isDisplayEnabled()
                throw NullPointerException()
            }
            if (!config.isDisplayEnabled()) {
                media = null
            }
        }
        if (media != null) {
            return listOf(media)
        }
        return emptyList()
    }

    /**
     * Memory-only folder id. copyWithMetadata carries it to the new instance, while
     * copyWithInternalMetadata, the copy functions and parceling leave it null.
     */
    @Transient
    var folderId: String? = null
    @Transient
    var folderMeta: Float? = null
    /**
     * Null in the base. OzVideo and OzShotSet parcel it behind a presence int, and OzDocumentPhoto
     * writes it as a boxed value.
     */
    open val iat: Long? = null
    private val mediaSetFlag = MediaType.DEFAULT

    /**
     * A fresh instance per object in the base, and every subtype overrides it with the value it
     * was built with. extractLosslessFrame gives its new photo a fresh default instead of copying
     * this one.
     */
    @Transient
    internal open val internalMetaData = InternalMetaData()

    /**
     * Merges with the map plus operator, so incoming keys win: own {a=1} merged with {a=2, b=3}
     * gives {a=2, b=3}. Inside apply the receiver is the new copy, hence the qualified this to
     * read folderId from the original. overrideName and the confidence fields are not carried
     * over.
     */
    internal fun copyWithMetadata(metadata: Map<String, String>): OzAbstractMedia =
        when (this) {
            is OzVideo -> copy(metaData = metaData + metadata).apply { folderId = this@OzAbstractMedia.folderId }
            is OzShotSet -> copy(metaData = metaData + metadata).apply { folderId = this@OzAbstractMedia.folderId }
            is OzDocumentPhoto -> copy(metaData = metaData + metadata).apply { folderId = this@OzAbstractMedia.folderId }
        }

    /**
     * Videos and shot sets get a copy holding the new internal metadata, while a document photo
     * returns itself and ignores the argument. folderId is not carried here, unlike in
     * copyWithMetadata.
     */
    internal fun copyWithInternalMetadata(metadata: InternalMetaData): OzAbstractMedia =
        when (this) {
            is OzVideo -> copy(internalMetaData = metadata)
            is OzShotSet -> copy(internalMetaData = metadata)
            is OzDocumentPhoto -> this
        }


    /**
     * Returns null when there is no lossless media; otherwise it wraps the lossless source in a
     * new OzDocumentPhoto. isSelfieCameraMedia sets the PhotoSelfie tag and adds one metadata
     * entry, and markWithSelfieTag appends one decoded tag. The photo's iat and internal metadata
     * start at their defaults rather than coming from this media. JvmOverloads also exposes the
     * no-argument and one-argument forms to Java.
     */
    @JvmOverloads
    internal fun extractLosslessFrame(isSelfieCameraMedia: Boolean = true, markWithSelfieTag: Boolean = false): OzAbstractMedia? {
        losslessMedia?.let {
            return OzDocumentPhoto(
                tag = if (isSelfieCameraMedia) OzMediaTag.PhotoSelfie else null,
                media = it,
                metaData = metaData + if (isSelfieCameraMedia) {
                    // The map plus operator adds this single entry after the existing ones and
                    // replaces an existing value that sits under the same decoded key.
                    val modelPrefix = arrayOfNulls<Any>(1)
                    decodeChars("", 31013 - View.combineMeasuredStates(0, 0), modelPrefix)
                    // The entry value is the decoded prefix followed by Build.MODEL, turned into
                    // UTF-8 bytes and then into Base64 without line breaks, so it stays on one
                    // line inside the metadata map.
                    val model = Base64.encodeToString(
                        ((modelPrefix[0] as String).intern() + Build.MODEL).toByteArray(),
                        Base64.NO_WRAP
                    )
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val modelKey = arrayOfNulls<Any>(1)
                    decodeString(
                        "",
                        if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1,
                        modelKey
                    )
                    mapOf((modelKey[0] as String).intern() to model)
                } else emptyMap(),
                additionalTags = additionalTags + if (markWithSelfieTag) {
                    // The tag list is the subtype's own tags followed by one decoded tag; when
                    // markWithSelfieTag is false, the list holds just the existing tags.
                    val selfieTag = arrayOfNulls<Any>(1)
                    decodeString("", 1 - KeyEvent.normalizeMetaState(0), selfieTag)
                    listOf((selfieTag[0] as String).intern())
                } else emptyList()
            )
        }?: return null
    }

    /**
     * Delegates to getData on the lossless source and gives null when the subtype has none, so
     * document photos always return null here.
     */
    fun getLosslessFrameData(): ByteArray? = losslessMedia?.getData()

    /**
     * A video returns the file path of its best-shot source, or null when it has none. A shot set
     * always returns null, and a photo returns its own file path.
     */
    fun getImagePath(): String? = when (this) {
        is OzVideo -> bestShotMedia?.filePath
        is OzShotSet -> null
        is OzDocumentPhoto -> photoPath
    }

    @Transient
    private var transientText: String? = null

    @Transient
    var confidence: Float? = null
        private set

    companion object {
        private const val nameBase = 0
        private var charKey = 0L
        private var stringKey = 0L

        /**
         * Sets the two keys read by decodeChars and decodeString. The companion init block calls
         * it, so they are in place before any decode runs.
         */
        @JvmStatic
        fun initKeys() {
            charKey = 3091374219267981554L
            stringKey = 2078842144553308827L
        }

        /**
         * Works in two passes over the input. The first pass turns each char code into a long
         * through a reflected helper that also receives the shared state, masks it with charKey
         * and a fixed constant, and then calls a second helper with the state. The second pass
         * narrows each long to a char and calls that same helper again. Neither loop increments
         * state.index itself, so progress depends on the second helper advancing it. An empty
         * input yields an empty string without calling either helper.
         */
        @JvmStatic
        // Decodes a protected string literal char by char through reflectively resolved helpers.
        private fun decodeChars(encoded: String, key: Int, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            val state = CharDecodeState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val c = chars[index]
                val value = try {
                    var method = MethodCache.lookup(112962522)
                    if (method == null) {
                        method = MethodCache.load(
                            619 - TextUtils.lastIndexOf("", '0', 0, 0),
                            35 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (46770 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                            -327483424,
                            false,
                            "",
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps an exception thrown by the helper in
                    // InvocationTargetException. Rethrowing its cause lets callers see the
                    // helper's own exception, while failures without a cause, such as a cast
                    // error, pass through unchanged.
                    throw e.cause ?: e
                }
                // Only the low 16 bits of this masked long survive, because the second pass
                // converts it to Int and then to Char.
                values[index] = value xor (charKey xor 0x9d5ceff070c11a6cUL.toLong())
                try {
                    var method = MethodCache.lookup(-1628893784)
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        method = MethodCache.load(
                            4165 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                            41 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            (36013 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            1948801426,
                            false,
                            decodeName(0, encodedBytes!![1].toShort(), 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // toInt followed by toChar keeps the low 16 bits; for example 0x12345678 becomes
                // char code 0x5678.
                result[index] = values[index].toInt().toChar()
                try {
                    var method = MethodCache.lookup(-1628893784)
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        method = MethodCache.load(
                            4164 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            40 - Gravity.getAbsoluteGravity(0, 0),
                            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 36013).toChar(),
                            1948801426,
                            false,
                            decodeName(0, encodedBytes!![1].toShort(), 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result goes through out[0] instead of a return value, so callers pass a
            // one-element array and cast its element to String.
            out[0] = String(result)
        }

        // Decodes a protected string literal; the first four decoded chars are a key prefix and are dropped.
        private fun decodeString(encoded: String, key: Int, out: Array<Any?>) {
            // StringDecodeState.prepare returns the char array to work on, and positions 0 to 3
            // act as a four-char key prefix. From position 4 on, each char is XORed with prefix
            // char index % 4, so position 9 uses prefix char 1. A reflected helper then turns that
            // value, the offset from 4 and stringKey into the final char. A second helper advances
            // state.index, which the loop never increments itself.
            val chars = encoded.toCharArray()
            val state = StringDecodeState()
            val decoded = StringDecodeState.prepare(stringKey xor 0xece45d975dedad32UL.toLong(), chars, key)
            state.index = 4
            while (state.index < decoded.size) {
                val index = state.index
                val offset = index - 4
                state.offset = offset
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val seed = stringKey
                decoded[index] = try {
                    var method = MethodCache.lookup(408957760)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val minVolume = AudioTrack.getMinVolume()
                        method = MethodCache.load(
                            3403 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            View.getDefaultSize(0, 0) + 41,
                            (47621 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                            -224303238,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf<Class<*>>(
                                Long::class.javaPrimitiveType!!,
                                Long::class.javaPrimitiveType!!,
                                Long::class.javaPrimitiveType!!
                            )
                        )
                    }
                    (method as Method).invoke(null, mixed, offset.toLong(), seed) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                try {
                    var method = MethodCache.lookup(359448991)
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        method = MethodCache.load(
                            4205 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            37 - View.resolveSizeAndState(0, 0, 0),
                            TextUtils.getTrimmedLength("").toChar(),
                            -5401179,
                            false,
                            decodeName(0, 1, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // String(decoded, 4, size - 4) drops the prefix. A prepared array shorter than four
            // chars makes the count negative, and the constructor throws.
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        /**
         * State for decodeName and the string decoders; initEncodedData assigns encodedBytes and
         * encodedKey when the companion is initialized.
         */
        private var encodedBytes: ByteArray? = null
        private var encodedKey = 0
        private var decodeKey = 0L
        private var decodeIndex = 0
        private var decodeSeed = 0
        private var decodeOffset = 0
        private var decodeShift = 0
        /**
         * Shared counters that nearly every accessor of the base class advances modulo 128, so
         * their values stay between 0 and 127; for example, a seed of 100 plus 57 gives index 29.
         * They hold no media data and are shared by all instances.
         */
        private var counterSeed = 0
        private var counterIndex = 0

        @JvmStatic
        fun initEncodedData() {
            encodedBytes = byteArrayOf()
            encodedKey = 177
        }

        // Builds a string from the bytes of encodedBytes, starting at the given position.
        @JvmStatic
        private fun decodeName(length: Byte, offset: Short, start: Int): String {
            // The result has length * 2 + 1 chars. The first is the start value offset * 3 + 97,
            // and each next one subtracts the source byte at the running position, which starts at
            // start * 3 + 4. Every call in this file passes length 0, so each returns a single
            // char and never reads encodedBytes.
            val size = length * 2 + 1
            var position = start * 3 + 4
            var value = offset * 3 + 97
            val source = encodedBytes
            val out = ByteArray(size)
            var index: Int
            if (source == null) {
                value = size + -position
                position++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                out[index] = value.toByte()
                if (++index == size) {
                    // The hibyte constructor of java.lang.String with 0 builds each char from one
                    // byte with a zero high byte, so a byte of -1 becomes char code 255 rather
                    // than a negative value.
                    return java.lang.String(out, 0).toString()
                }
                value += -source!![position]
                position++
            }
        }

        private var outerSeed: Long = 0
        private var outerDecodeTick: Int = 0
        private var outerDecodeTock: Int = 0
        private var outerKey: Int = 0
        private var outerCallTick: Int = 0
        private var outerCallTock: Int = 0

        private var keyHigh: Long = 0
        private var keyLow: Long = 0
        private var flowCounter: Int = 0

        private var seed: Long = 0
        private var branchCounter = 0
        private var branchCounterNext = 0
        private var cipherKey = 0
        private var cipherOffset = 0
        private var cipherStep = 0

        private var containerCount = 0L

        /**
         * Public counters behind nextRequestId; writing callCount from outside changes when the
         * pid is read again.
         */
        var callCount = 0
        var cachedPid = 0

        // reads the process id again once every 8992179 calls
        fun nextRequestId() : Int {
            // The first call sees callCount 0, which every divisor divides, so it reads the pid.
            // Calls with counts 1 to 8992178 return the cached value, and the call made with count
            // 8992179 reads it again.
            if (callCount % 8992179 == 0) {
                cachedPid = Process.myPid() + 0
            }
            callCount++
            return cachedPid
        }

        /**
         * Packs the bitmaps into one file through MediaPacker using the SDK's application context,
         * and wraps the file's absolute path in a shot set with no extra tags or metadata. Returns
         * null when packing yields no file, so callers must handle a failed pack.
         */
        fun packShotSet(tag: OzMediaTag, bitmaps: List<Bitmap>): OzShotSet? {
            val packedFileAbsPath: String? = MediaPacker.packBitmaps(LivenessSdk.appContext, bitmaps)?.absolutePath
            return if (packedFileAbsPath != null) {
                OzShotSet(aTag = tag, aFilePath = packedFileAbsPath)
            } else null
        }

        /**
         * Kotlin runs property initializers and init blocks in textual order, so this block sits
         * after every property of the companion. Placed above a declaration such as encodedBytes
         * or charKey, that declaration's initializer would overwrite what these calls set.
         */
        init {
            initEncodedData()
            initKeys()
        }
    }

    /**
     * Stores everything in private constructor properties and exposes them through overrides:
     * payload serves mediaSource, analysesSource serves losslessMedia, containerTags serves
     * additionalTags, loggedInType serves mediaType, and iatValue serves iat. Equality, hashing,
     * copy and the componentN functions are written by hand in constructor order, as a data class
     * would generate them. The primary constructor order is also the order createFromParcel passes
     * values in.
     */
    class OzVideo(
        private val mediaTag: OzMediaTag,
        private val payload: MediaSource,
        private val analysesSource: MediaSource?,
        private val bestShotSource: MediaSource?,
        private val mediaSetPath: String?,
        private val containerTags: List<String>,
        private val loggedInType: MediaType = MediaType.DEFAULT,
        private val iatValue: Long? = null,
        private var metaDataMap: Map<String, String>,
        private val internalMeta: InternalMetaData = InternalMetaData()
    ) : OzAbstractMedia(), Parcelable {
        /**
         * Returns mediaSetPath. The secondary constructor fills it with videoPath when no
         * preferred path is given, but the primary constructor and createFromParcel accept null.
         */
        val preferredMediaPath: String?
            get() {
                val step = flowIndex + 73
                flowStep = step % 128
                if (step % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                return mediaSetPath
            }
        /**
         * Returns sourcePath, which was read from mediaSource.path once at construction.
         */
        val videoPath: String
            get() {
                val step = flowIndex + 121
                flowStep = step % 128
                if (step % 2 == 0) {
                    throw NullPointerException()
                }
                return sourcePath
            }

        /**
         * Builds both sources from file paths with MediaSource.fromFile. The analyses source is
         * always null here, so videos built this way have no lossless frame and
         * extractLosslessFrame returns null for them; iat is null and mediaType is DEFAULT. For
         * example, passing only a tag and /v/a.mp4 makes preferredMediaPath /v/a.mp4 as well.
         */
        @JvmOverloads
        constructor(
            videoTag: OzMediaTag,
            videoPath: String,
            videoBestShotPath: String? = null,
            preferredMediaPath: String? = null,
            metaTags: List<String> = emptyList(),
            metaData: Map<String, String> = emptyMap()
        ) : this(
            videoTag,
            MediaSource.fromFile(File(videoPath)),
            null,
            videoBestShotPath?.let { MediaSource.fromFile(File(it)) },
            preferredMediaPath ?: videoPath,
            metaTags,
            metaDataMap = metaData
        )

        /**
         * Initialized after the constructor properties are assigned, so the overridden mediaSource
         * getter already has payload to read here.
         */
        private val sourcePath: String = mediaSource.path

        /**
         * Overrides the nullable base tag with the non-null constructor tag, so code typed to
         * OzVideo needs no null check.
         */
        override val tag: OzMediaTag
            get() {
                flowIndex = (flowStep + 105) % 128
                return mediaTag
            }

        internal override val mediaSource: MediaSource
            get() {
                val step = flowStep + 77
                flowIndex = step % 128
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                return payload
            }

        internal override val losslessMedia: MediaSource?
            get() {
                flowStep = (flowIndex + 25) % 128
                val step = flowStep + 33
                flowIndex = step % 128
                if (step % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                return analysesSource
            }

        internal override val mediaType: MediaType
            get() {
                flowStep = (flowIndex + 11) % 128
                return loggedInType
            }

        /**
         * Backed by the mutable metaDataMap, and the setter swaps the whole map for this instance.
         * Because copy passes the map reference on, a copy starts out sharing the same map object.
         */
        override var metaData: Map<String, String>
            get() {
                flowIndex = (flowStep + 79) % 128
                val step = flowIndex + 61
                flowStep = step % 128
                if (step % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                return metaDataMap
            }
            set(value) {
                val step = flowStep + 115
                flowIndex = step % 128
                metaDataMap = value
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                val nextStep = flowStep + 43
                flowIndex = nextStep % 128
                if (nextStep % 2 != 0) {
                    throw NullPointerException()
                }
            }

        /**
         * Returns the instance given at construction; copy and copyWithInternalMetadata pass a
         * replacement through the constructor instead of changing this one.
         */
        internal override val internalMetaData: InternalMetaData
            get() {
                flowIndex = (flowStep + 23) % 128
                return internalMeta
            }

        /**
         * Folds the same ten values that equals compares, in the same order, with the usual
         * multiplier 31, and a null value adds 0. Keeping both lists in step is what lets equal
         * videos hash alike.
         */
        override fun hashCode(): Int {
            var result = tag.hashCode()
            result = 31 * result + mediaSource.hashCode()
            result = 31 * result + (if (losslessMedia == null) 0 else losslessMedia.hashCode())
            result = 31 * result + if (bestShotSource == null) {
                flowIndex = (flowStep + 39) % 128
                0
            } else {
                bestShotSource.hashCode()
            }
            result = 31 * result + (mediaSetPath?.hashCode() ?: 0)
            result = 31 * result + additionalTags.hashCode()
            result = 31 * result + mediaType.hashCode()
            val iatHash: Int
            if (iat == null) {
                flowIndex = (flowStep + 13) % 128
                iatHash = 0
            } else {
                iatHash = iat.hashCode()
                flowStep = (flowIndex + 63) % 128
            }
            result = 31 * result + iatHash
            result = 31 * result + metaData.hashCode()
            result = 31 * result + internalMetaData.hashCode()
            return result
        }

        /**
         * Joins a decoded label with each value's toString, in constructor order from tag to
         * internal metadata. The labels come from decodeChars and decode, and the values from the
         * getters.
         */
        override fun toString(): String {
            val tagOut = arrayOfNulls<Any>(1)
            decodeChars(
                (ViewConfiguration.getFadingEdgeLength() shr 16) + 12,
                false,
                TextUtils.getOffsetAfter("", 0) + 252,
                "",
                android.os.Process.getElapsedCpuTime().compareTo(0L) + 1,
                tagOut
            )
            val tagPrefix = (tagOut[0] as String).intern()
            val tagText = tag.toString()
            val mediaSourceOut = arrayOfNulls<Any>(1)
            decodeChars(
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 14,
                false,
                250 - (KeyEvent.getMaxKeyCode() shr 16),
                "",
                10 - KeyEvent.getDeadChar(0, 0),
                mediaSourceOut
            )
            val mediaSourcePrefix = (mediaSourceOut[0] as String).intern()
            val mediaSourceText = mediaSource.toString()
            val losslessMediaOut = arrayOfNulls<Any>(1)
            decode("", intArrayOf(), true, losslessMediaOut)
            val losslessMediaPrefix = (losslessMediaOut[0] as String).intern()
            val losslessMediaText = losslessMedia.toString()
            val bestShotOut = arrayOfNulls<Any>(1)
            decodeChars(
                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 15,
                true,
                250 - Color.blue(0),
                "",
                9 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                bestShotOut
            )
            val bestShotPrefix = (bestShotOut[0] as String).intern()
            val bestShotText = bestShotSource.toString()
            val preferredPathOut = arrayOfNulls<Any>(1)
            decode("", intArrayOf(), true, preferredPathOut)
            val preferredPathPrefix = (preferredPathOut[0] as String).intern()
            val additionalTagsOut = arrayOfNulls<Any>(1)
            decodeChars(
                17 - View.getDefaultSize(0, 0),
                true,
                SystemClock.currentThreadTimeMillis().compareTo(-1L) + 251,
                "",
                TextUtils.lastIndexOf("", '0', 0, 0) + 18,
                additionalTagsOut
            )
            val additionalTagsPrefix = (additionalTagsOut[0] as String).intern()
            val additionalTagsText = additionalTags.toString()
            val mediaTypeOut = arrayOfNulls<Any>(1)
            decodeChars(
                12 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                false,
                247 - Color.alpha(0),
                "",
                7 - TextUtils.indexOf("", '0', 0, 0),
                mediaTypeOut
            )
            val mediaTypePrefix = (mediaTypeOut[0] as String).intern()
            val mediaTypeText = mediaType.toString()
            val iatOut = arrayOfNulls<Any>(1)
            decode("", intArrayOf(), true, iatOut)
            val iatPrefix = (iatOut[0] as String).intern()
            val iatText = iat.toString()
            val metaDataOut = arrayOfNulls<Any>(1)
            decodeChars(
                TextUtils.indexOf("", '0') + 12,
                true,
                244 - TextUtils.indexOf("", ""),
                "",
                7 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                metaDataOut
            )
            val metaDataPrefix = (metaDataOut[0] as String).intern()
            val metaDataText = metaData.toString()
            val internalMetaDataOut = arrayOfNulls<Any>(1)
            decode("", intArrayOf(), false, internalMetaDataOut)
            val text = tagPrefix + tagText + mediaSourcePrefix + mediaSourceText + losslessMediaPrefix +
                losslessMediaText + bestShotPrefix + bestShotText + preferredPathPrefix + mediaSetPath +
                additionalTagsPrefix + additionalTagsText + mediaTypePrefix + mediaTypeText + iatPrefix + iatText +
                metaDataPrefix + metaDataText + (internalMetaDataOut[0] as String).intern() + internalMetaData + ""
            val step = flowStep + 111
            flowIndex = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return text
        }

        /**
         * Writes in a fixed order that createFromParcel reads back: tag name, payload, a presence
         * int and the analyses source, a presence int and the best-shot source, mediaSetPath,
         * tags, type name, a presence int and iat, the map size with each key and value, and
         * finally internal metadata. Adding or reordering a field needs the same change in both.
         * Enums travel by name, so renaming a constant makes valueOf throw on a parcel written
         * before the rename.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            flowStep = (flowIndex + 89) % 128
            dest.writeString(mediaTag.name)
            payload.writeToParcel(dest, flags)
            if (analysesSource == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                analysesSource.writeToParcel(dest, flags)
                flowIndex = (flowStep + 15) % 128
            }
            if (bestShotSource == null) {
                flowStep = (flowIndex + 13) % 128
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                bestShotSource.writeToParcel(dest, flags)
            }
            dest.writeString(mediaSetPath)
            dest.writeStringList(containerTags)
            dest.writeString(loggedInType.name)
            if (iatValue == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                dest.writeLong(iatValue)
            }
            dest.writeInt(metaDataMap.size)
            // The pairs are written in the map's iteration order, which the LinkedHashMap built by
            // createFromParcel keeps.
            metaDataMap.forEach { (key, value) ->
                val step = flowStep + 25
                flowIndex = step % 128
                dest.writeString(key)
                dest.writeString(value)
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
            }
            internalMeta.writeToParcel(dest, flags)
        }


        /**
         * The component functions follow constructor order, one to ten, so destructuring such as
         * val (tag, source) = video picks the tag and mediaSource. The internal ones are usable
         * only inside the module.
         */
        public operator fun component1(): OzMediaTag {
            callTock = (callTick + 49) % 128
            val value = tag
            callTick = (callTock + 125) % 128
            return value
        }

        internal operator fun component10(): InternalMetaData {
            val tick = callTick + 123
            callTock = tick % 128
            if (tick % 2 == 0) {
                val value = internalMetaData
                val trap = 20 / 0
                return value
            }
            return internalMetaData
        }

        internal operator fun component2(): MediaSource {
            val tick = callTick + 97
            callTock = tick % 128
            if (tick % 2 == 0) {
                val value = mediaSource
                val trap = 45 / 0
                return value
            }
            return mediaSource
        }

        internal operator fun component3(): MediaSource? {
            val tick = callTock + 103
            callTick = tick % 128
            if (tick % 2 != 0) {
                losslessMedia
                throw NullPointerException()
            }
            val value = losslessMedia
            val next = callTock + 53
            callTick = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

        internal operator fun component4(): MediaSource? {
            val tick = callTock + 47
            callTick = tick % 128
            if (tick % 2 != 0) {
                throw NullPointerException()
            }
            return bestShotSource
        }

        public operator fun component5(): String? {
            val tick = callTick
            val value = mediaSetPath
            val next = tick + 45
            callTock = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

        public operator fun component6(): List<String> {
            callTock = (callTick + 1) % 128
            val tags = additionalTags
            val next = callTick + 11
            callTock = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return tags
        }

        internal operator fun component7(): MediaType {
            callTick = (callTock + 125) % 128
            val type = mediaType
            callTick = (callTock + 89) % 128
            return type
        }

        public operator fun component8(): Long? {
            callTick = (callTock + 29) % 128
            val value = iat
            callTick = (callTock + 47) % 128
            return value
        }

        public operator fun component9(): Map<String, String> {
            val tick = callTick + 39
            callTock = tick % 128
            if (tick % 2 == 0) {
                val value = metaData
                val trap = 69 / 0
                return value
            }
            return metaData
        }

        /**
         * Each default takes the current value, so only the named fields change. The
         * additionalTags argument is stored as containerTags in the new instance.
         */
        public fun copy(
                tag: OzMediaTag = this.tag,
                mediaSource: MediaSource = this.mediaSource,
                losslessMedia: MediaSource? = this.losslessMedia,
                bestShotSource: MediaSource? = this.bestShotSource,
                mediaSetPath: String? = this.mediaSetPath,
                additionalTags: List<String> = this.additionalTags,
                mediaType: MediaType = this.mediaType,
                iat: Long? = this.iat,
                metaData: Map<String, String> = this.metaData,
                internalMetaData: InternalMetaData = this.internalMetaData
        ): OzAbstractMedia.OzVideo {
            // The new video gets the same object references, so the sources, the tag list and both
            // metadata objects are shared with the original rather than duplicated. Memory-only
            // base fields such as folderId start empty.
            val video = OzVideo(tag, mediaSource, losslessMedia, bestShotSource, mediaSetPath, additionalTags,
                    mediaType, iat, metaData, internalMetaData)
            callTick = (callTock + 27) % 128
            return video
        }

        public override fun describeContents(): Int {
            callTick = (callTock + 107) % 128
            val tick = callTick + 125
            callTock = tick % 128
            if (tick % 2 == 0) {
                throw NullPointerException()
            }
            return 0
        }

        /**
         * Checks the same values as hashCode. The tag and the media type are compared by reference
         * with !==, and the other values with equals.
         */
        public override fun equals(other: Any?): Boolean {
            val tick = callTick + 109
            var tock = tick % 128
            callTock = tock
            if (tick % 2 == 0) {
                throw NullPointerException()
            }
            if (this === other) {
                return true
            }
            if (other !is OzAbstractMedia.OzVideo) {
                tock += 105
                callTick = tock % 128
                return tock % 2 != 0
            }
            if (tag !== other.tag) {
                return false
            }
            if (mediaSource != other.mediaSource) {
                return false
            }
            if (losslessMedia != other.losslessMedia) {
                return false
            }
            if (bestShotSource != other.bestShotSource) {
                val next = callTock + 21
                callTick = next % 128
                return next % 2 != 0
            }
            // A mediaSetPath mismatch falls through to return false; two null names count as
            // equal.
            if (mediaSetPath == other.mediaSetPath) {
                if (additionalTags != other.additionalTags) {
                    callTick = (callTock + 11) % 128
                    return false
                }
                if (mediaType !== other.mediaType) {
                    return false
                }
                if (iat != other.iat) {
                    callTock = (callTick + 115) % 128
                    return false
                }
                if (metaData == other.metaData) {
                    if (internalMetaData != other.internalMetaData) {
                        val next = callTick + 55
                        callTock = next % 128
                        return next % 2 == 0
                    }
                    callTock = (callTick + 69) % 128
                    return true
                }
                callTick = (callTock + 113) % 128
                return false
            }
            callTock = (callTick + 59) % 128
            return false
        }

        /**
         * Returns containerTags; copy, hashCode and the componentN functions read tags through
         * this getter.
         */
        public override val additionalTags: List<String>
            get() {
                callTock = (callTick + 7) % 128
                val tags = containerTags
                val next = callTock + 37
                callTick = next % 128
                if (next % 2 != 0) {
                    throw NullPointerException()
                }
                return tags
            }

        /**
         * Reads the bytes of the best-shot source through getData and returns null when no best
         * shot was given.
         */
        public fun getBestShotData(): ByteArray? {
            val tick = callTick + 117
            var tock = tick % 128
            callTock = tock
            if (tick % 2 == 0) {
                throw NullPointerException()
            }
            val source = bestShotSource
            if (source != null) {
                return source.getData()
            }
            tock += 27
            callTick = tock % 128
            return null
        }

        /**
         * Builds a new OzDocumentPhoto on each call from the video's tag and the best-shot source,
         * with default tags, metadata, internal metadata and iat. Returns null when there is no
         * best shot.
         */
        public fun getBestShotMedia(): OzAbstractMedia.OzDocumentPhoto? {
            val tick = callTick + 15
            callTock = tick % 128
            if (tick % 2 == 0) {
                throw NullPointerException()
            }
            val source = bestShotSource
            if (source != null) {
                val photo = OzDocumentPhoto(tag, source)
                callTock = (callTick + 83) % 128
                return photo
            }
            return null
        }

        /**
         * The raw best-shot source; getImagePath reads its filePath.
         */
        internal val bestShotMedia: MediaSource?
            get() {
                var tick = callTick
                val next = tick + 85
                callTock = next % 128
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
                val source = bestShotSource
                tick += 41
                callTock = tick % 128
                return source
            }

        /**
         * Returns the path property of the best-shot source, or null when there is none.
         */
        public fun getBestShotPath(): String? {
            val source = bestShotSource
            if (source != null) {
                val tick = callTick + 113
                callTock = tick % 128
                if (tick % 2 == 0) {
                    source.path
                    throw NullPointerException()
                }
                return source.path
            }
            callTock = (callTick + 33) % 128
            return null
        }

        /**
         * Returns the stored iat, which createFromParcel restores only when the presence int was
         * not 0.
         */
        public override val iat: Long?
            get() {
                val tick = callTick
                val value = iatValue
                callTock = (tick + 21) % 128
                return value
            }

        /**
         * A companion named CREATOR compiles to a static field CREATOR on OzVideo, which is where
         * Android's Parcel code looks for a creator.
         */
        companion object CREATOR : Parcelable.Creator<OzVideo> {
            private var decodeTable: ByteArray? = null
            private var decodeKey: Int = 0

            // Control-flow counters advanced by the accessors of OzVideo.
            private var flowIndex: Int = 0
            private var flowStep: Int = 0

            // Builds a string from a start value and the running sums of decodeTable.
            private fun decodeBytes(lengthSeed: Byte, valueSeed: Byte, offsetSeed: Byte): String {
                // The output holds 1 - lengthSeed * 4 bytes. The first is 108 - valueSeed * 2, and
                // each later byte adds the table entry at a running index that starts at 4 -
                // offsetSeed * 2. Every call here passes lengthSeed 0, so each yields one char and
                // the table is never read, while lengthSeed -1 would give five bytes. Masking with
                // 0xFF keeps each byte's unsigned value, so a byte of -2 becomes char code 254.
                val length = lengthSeed * 4
                val table = decodeTable
                var tableIndex = 4 - offsetSeed * 2
                var value = 108 - valueSeed * 2
                val out = ByteArray(1 - length)
                val last = 0 - length
                var index: Int
                if (table == null) {
                    index = 0
                    value = last + value
                    tableIndex++
                } else {
                    index = 0
                }
                while (true) {
                    out[index] = value.toByte()
                    if (index == last) {
                        return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                    }
                    index++
                    value += table!![tableIndex]
                    tableIndex++
                }
            }

            @JvmStatic
            fun initDecodeTable() {
                decodeTable = byteArrayOf()
                decodeKey = 82
            }

            @Suppress("UNCHECKED_CAST")
            private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException {
                throw thrown as T
            }

            /**
             * Reads values in exactly the order writeToParcel wrote them, and a presence int of 0
             * means the optional source or iat is absent. readString()!! throws when a name was
             * written as null, and valueOf throws for an unknown tag or type name.
             */
            override fun createFromParcel(parcel: Parcel): OzVideo {
                val tag = OzMediaTag.valueOf(parcel.readString()!!)
                val mediaSource = MediaSource.CREATOR.createFromParcel(parcel)
                val analysesSource = if (parcel.readInt() == 0) null else MediaSource.CREATOR.createFromParcel(parcel)
                val bestShotSource = if (parcel.readInt() == 0) null else MediaSource.CREATOR.createFromParcel(parcel)
                // This is the mediaSetPath written by writeToParcel, and it goes back into that
                // same constructor slot.
                val preferredMediaPath = parcel.readString()
                // createStringArrayList returns null only when a null list was written;
                // writeToParcel always writes the non-null containerTags, so the !! holds for
                // parcels written by this class.
                val additionalTags = parcel.createStringArrayList()!!
                val type = MediaType.valueOf(parcel.readString()!!)
                val iat = if (parcel.readInt() == 0) null else parcel.readLong()
                val metaDataSize = parcel.readInt()
                // A LinkedHashMap sized to the written count keeps entries in the order they were
                // written.
                val metaData = LinkedHashMap<String?, String?>(metaDataSize)
                repeat(metaDataSize) {
                    metaData[parcel.readString()] = parcel.readString()
                }
                val internalMetaData = InternalMetaData.CREATOR.createFromParcel(parcel)
                // The map is built with nullable types and cast without a check, so a null key or
                // value read from the parcel stays in the map despite the non-null type.
                @Suppress("UNCHECKED_CAST")
                return OzVideo(tag, mediaSource, analysesSource, bestShotSource, preferredMediaPath, additionalTags, type, iat, metaData as Map<String, String>, internalMetaData)
            }

            override fun newArray(size: Int): Array<OzVideo?> = arrayOfNulls(size)

            private var data: CharArray? = null
            private var dataKey: Int = 0

            // State counters updated on each call
            private var decodeTick: Int = 0
            private var decodeTock: Int = 0
            private var callTick: Int = 0
            private var callTock: Int = 0

            // Decodes an encoded string from the character table into out[0]
            @JvmStatic
            private fun decode(text: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
                // params supplies offset, length, shift and rotation in slots 0 to 3, so it needs
                // at least four entries. When data is set, every char of the table is first mapped
                // through a reflected helper. Then length chars starting at offset are copied out.
                // If text is given, each position picks one of two helpers by whether its byte
                // equals 1, and combines the current char with the previously decoded one, so each
                // output char depends on the one before it.
                decodeTick = (decodeTock + 99) % 128
                val bytes = text?.toByteArray(Charsets.ISO_8859_1)
                val holder = IndexHolder()
                val offset = params[0]
                val length = params[1]
                val shift = params[2]
                val rotation = params[3]
                var chars = data
                val intType = Int::class.javaPrimitiveType
                if (chars != null) {
                    decodeTock = (decodeTick + 115) % 128
                    val count = chars.size
                    val mapped = CharArray(count)
                    for (index in 0 until count) {
                        decodeTick = (decodeTock + 87) % 128
                        val original = chars[index]
                        val converted: Char
                        try {
                            val args = arrayOf<Any?>(original.code)
                            var method = MethodCache.get(-1472096497)
                            if (method == null) {
                                val first = 4876 - (ViewConfiguration.getLongPressTimeout() shr 16)
                                val second = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 36
                                val third = (TextUtils.indexOf("", '0') + 1).toChar()
                                val nameStart: Byte = 0
                                val nameEnd = (nameStart + 2).toByte()
                                method = MethodCache.load(first, second, third, 1115734837, false,
                                        decodeBytes(nameStart, nameEnd, (nameEnd - 2).toByte()),
                                        arrayOf<Class<*>?>(intType))
                            }
                            converted = (method as Method).invoke(null, *args) as Char
                        } catch (exception: Throwable) {
                            throw exception.cause ?: exception
                        }
                        mapped[index] = converted
                    }
                    chars = mapped
                }
                var result = CharArray(length)
                // The copy needs offset + length within the table: offset 10 with length 5 reads
                // entries 10 to 14, and a range past the end makes System.arraycopy throw.
                System.arraycopy(chars, offset, result, 0, length)
                if (bytes != null) {
                    val decoded = CharArray(length)
                    holder.index = 0
                    var previous = '\u0000'
                    while (true) {
                        val position = holder.index
                        if (position >= length) {
                            result = decoded
                            break
                        }
                        val tick = decodeTick + 27
                        decodeTock = tick % 128
                        if (if (tick % 2 == 0) bytes[position].toInt() == 1 else bytes[position].toInt() == 1) {
                            val current = result[position]
                            val converted: Char
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = previous.code
                                args[0] = current.code
                                var method = MethodCache.get(-1252299814)
                                if (method == null) {
                                    val threadTime = SystemClock.currentThreadTimeMillis()
                                    method = MethodCache.load(41 - (if (threadTime < -1L) -1
                                            else if (threadTime == -1L) 0 else 1),
                                            KeyEvent.getModifierMetaStateMask().toByte() + 41,
                                            (android.os.Process.myPid() shr 22).toChar(), 1603944416, false, "i",
                                            arrayOf<Class<*>?>(intType, intType))
                                }
                                converted = (method as Method).invoke(null, *args) as Char
                            } catch (exception: Throwable) {
                                throw exception.cause ?: exception
                            }
                            decoded[position] = converted
                        } else {
                            val current = result[position]
                            val converted: Char
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = previous.code
                                args[0] = current.code
                                var method = MethodCache.get(-785313474)
                                if (method == null) {
                                    method = MethodCache.load(3908
                                            - (ViewConfiguration.getPressedStateDuration() shr 16),
                                            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 52,
                                            (ViewConfiguration.getTapTimeout() shr 16).toChar(), 1005602052, false,
                                            "g", arrayOf<Class<*>?>(intType, intType))
                                }
                                converted = (method as Method).invoke(null, *args) as Char
                            } catch (exception: Throwable) {
                                throw exception.cause ?: exception
                            }
                            decoded[position] = converted
                            decodeTock = (decodeTick + 65) % 128
                        }
                        // The char just written becomes the previous value for the next position,
                        // and the following helper advances holder.index, which the loop never
                        // increments itself.
                        previous = decoded[holder.index]
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = holder
                            args[0] = holder
                            var method = MethodCache.get(494981385)
                            if (method == null) {
                                val first = 2893 - View.resolveSize(0, 0)
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val second = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 72
                                val third = (AndroidCharacter.getMirror('0').code + 54655).toChar()
                                val nameStart: Byte = 0
                                val nameEnd = (nameStart + 1).toByte()
                                method = MethodCache.load(first, second, third, -146701005, false,
                                        decodeBytes(nameStart, nameEnd, (nameEnd - 1).toByte()),
                                        arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args)
                        } catch (exception: Throwable) {
                            throw exception.cause ?: exception
                        }
                    }
                }
                // On the even counter branch the chars are rotated left by rotation places: with
                // length 5 and rotation 2, ABCDE becomes CDEAB.
                if (rotation > 0) {
                    val tick = decodeTock + 99
                    decodeTick = tick % 128
                    if (tick % 2 != 0) {
                        val rotated = CharArray(length)
                        System.arraycopy(result, 1, rotated, 1, length)
                        System.arraycopy(rotated, 0, result, length ushr rotation, rotation)
                        System.arraycopy(rotated, rotation, result, 1, length * rotation)
                    } else {
                        val rotated = CharArray(length)
                        System.arraycopy(result, 0, rotated, 0, length)
                        val split = length - rotation
                        System.arraycopy(rotated, 0, result, split, rotation)
                        System.arraycopy(rotated, rotation, result, 0, split)
                    }
                }
                // Reversal runs after rotation, so the example above turns CDEAB into BAEDC.
                if (reverse) {
                    val reversed = CharArray(length)
                    holder.index = 0
                    while (true) {
                        var position = holder.index
                        if (position >= length) {
                            break
                        }
                        reversed[position] = result[length - position - 1]
                        position++
                        holder.index = position
                    }
                    result = reversed
                }
                // Each char code is lowered by the value in params[2]; for example, code 101 with
                // shift 2 becomes 99.
                if (shift > 0) {
                    holder.index = 0
                    while (true) {
                        var position = holder.index
                        if (position >= length) {
                            break
                        }
                        result[position] = result[position] - params[2]
                        position++
                        holder.index = position
                    }
                }
                out[0] = String(result)
            }

            /**
             * Fills data, the char table that decode maps through its first helper before copying
             * the requested range; decode reads the table only when it is non-null.
             */
            @JvmStatic
            public fun initData() {
                dataKey = 1255640753
                data = charArrayOf('\u976e', '\u9728', '\u973b', '\u9724', '\u9720', '\u9727',
                        '\u973b', '\u9739', '\u9725', '\u970e', '\u976e', '\u977c', '\u9707', '\u972d', '\u972e', '\u972c',
                        '\u9756', '\u971a', '\u9726', '\u9722', '\u9710', '\u9710', '\u972d', '\u972e', '\u972c', '\u9711',
                        '\u9710', '\u972c', '\u9723', '\u973a', '\u9723', '\u972d', '\u972d', '\u9723', '\u9739', '\u9700',
                        '\u976e', '\u9756', '\u9710', '\u9722', '\u972d', '\u970c', '\u976e', '\u9702', '\u97cb', '\u9720',
                        '\u9712', '\u9730', '\u97d7', '\u97ed', '\u97e8', '\u97d7', '\u97ec', '\u97d3', '\u97d2', '\u97d8',
                        '\u97c5', '\u97e8', '\u97d6', '\u97ce', '\u97ce', '\u97d6')
            }

            private var encodedBytes: ByteArray? = null
            private var encodedKey = 0
            /**
             * Char table and key for this companion's decodeChars; xorKey is passed to the char
             * helper as its second argument.
             */
            private var charTable: CharArray? = null
            private var xorKey = 0

            init {
                initEncodedData()
            }

            private var decodeIndex = 0
            private var decodeSeed = 1
            private var createIndex = 0
            private var createSeed = 1
            private var counterIndex = 0
            private var counterSeed = 1

            // The encoded character table is not part of this build, as with the other tables here.
            @JvmStatic
            fun initCharTable() {
                charTable = charArrayOf()
            }

            /**
             * Runs after the properties declared above it are initialized, so the table that
             * initCharTable sets is not overwritten by an initializer.
             */
            init {
                initCharTable()
                val next = createSeed + 45
                createIndex = next % 128
                if (next % 2 != 0) {
                    val unused = 74 / 0
                }
            }

            // Decodes the characters of source into out[0], optionally rotating by shift and reversing.
            @JvmStatic
            private fun decodeChars(
                length: Int,
                reverse: Boolean,
                offset: Int,
                source: String?,
                shift: Int,
                out: Array<Any?>,
            ) {
                // Each position adds offset to the source char code, passes that and xorKey to a
                // reflected helper, and stores the char the helper returns. A second helper then
                // advances state.index, which the loop never increments itself. A null source with
                // a positive length fails at chars!!, and length must not exceed the source
                // length.
                val chars: CharArray?
                if (source != null) {
                    val next = decodeIndex + 33
                    decodeSeed = next % 128
                    if (next % 2 == 0) {
                        chars = source.toCharArray()
                        val unused = 15 / 0
                    } else {
                        chars = source.toCharArray()
                    }
                } else {
                    chars = null
                }
                val state = DecodeState()
                var result = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    state.current = chars!![position]
                    val c = (offset + state.current.code).toChar()
                    result[position] = c
                    val key = xorKey
                    val charValue: Char
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = key
                        args[0] = c.code
                        var method = MethodCache.get(2116983379)
                        if (method == null) {
                            val index = 5326 - KeyEvent.normalizeMetaState(0)
                            val count = 43 - Gravity.getAbsoluteGravity(0, 0)
                            val marker = (29029 - (Process.myTid() shr 22)).toChar()
                            val first: Byte = 0
                            val second = (first + 3).toByte()
                            val name = decodeBytes(first, second, (second - 3).toByte())
                            val types = arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE)
                            method = MethodCache.resolve(index, count, marker, -1796223383, false, name, types)
                        }
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    result[position] = charValue
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = MethodCache.get(97372616)
                        if (method == null) {
                            val index = 1218 - MotionEvent.axisFromString("")
                            val count = 56 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val marker = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
                            val first: Byte = 0
                            val second = first
                            method = MethodCache.resolve(
                                index, count, marker, -284385806, false,
                                decodeBytes(first, second, second),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodeIndex = (decodeSeed + 13) % 128
                }
                // Rotates left by shift places: length 4 and shift 1 turn WXYZ into XYZW, and a
                // shift larger than length makes System.arraycopy throw.
                if (shift > 0) {
                    state.shift = shift
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    val shiftAmount = state.shift
                    System.arraycopy(copy, 0, result, length - shiftAmount, shiftAmount)
                    val shiftStart = state.shift
                    System.arraycopy(copy, shiftStart, result, 0, length - shiftStart)
                }
                // Reversal comes after the rotation, and each step again relies on the reflected
                // helper to move state.index forward.
                if (reverse) {
                    val reversed = CharArray(length)
                    state.index = 0
                    while (state.index < length) {
                        val position = state.index
                        decodeSeed = (decodeIndex + 69) % 128
                        reversed[position] = result[length - position - 1]
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            var method = MethodCache.get(97372616)
                            if (method == null) {
                                val index = 1218 - Process.getGidForName("")
                                val count = (Process.myTid() shr 22) + 56
                                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                val marker = (-1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar()
                                val first: Byte = 0
                                val second = first
                                method = MethodCache.resolve(
                                    index, count, marker, -284385806, false,
                                    decodeBytes(first, second, second),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    result = reversed
                }
                val text = String(result)
                val next = decodeSeed + 51
                decodeIndex = next % 128
                if (next % 2 != 0) {
                    throw NullPointerException()
                }
                out[0] = text
            }
        }
    }

    /**
     * As a data class, its equals, hashCode, toString, copy and component functions come from the
     * six constructor properties only; base-class memory fields such as folderId and overrideName
     * play no part. The tag is nullable because extractLosslessFrame builds photos without a tag
     * when selfie mode is off. The class keeps the base losslessMedia, which is null.
     */
    data class OzDocumentPhoto(
        override var tag: OzMediaTag?,
        val media: MediaSource,
        override val internalMetaData: InternalMetaData = InternalMetaData(),
        override var additionalTags: List<String> = emptyList(),
        override var metaData: Map<String, String> = emptyMap(),
        override var iat: Long? = null
    ) : OzAbstractMedia(), Parcelable {

        /**
         * Exposes the constructor media as the primary source.
         */
        override val mediaSource: MediaSource
            get() = media

        /**
         * Uses the generic Parcel writers, which record a type marker with each value, so the
         * creator must read with readValue and matching class loaders. The order is media, tag
         * name or null, metadata, internal metadata, tags, lossless media and iat, and the
         * lossless slot always carries null for this class.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(media, flags)
            dest.writeString(tag?.name)
            dest.writeMap(metaData)
            dest.writeValue(this.internalMetaData)
            dest.writeList(additionalTags)
            dest.writeValue(losslessMedia)
            dest.writeValue(iat)
        }

        override fun describeContents(): Int = 0

        companion object {
            private var decodeTable: ByteArray? = null
            private var decodeKey: Int = 0
            private var keySeed: Long = 0
            private var keyChar: Char = '\u0000'
            private var keyIndex: Int = 0
            private var shiftChar: Char = '\u0000'
            private var charTable: CharArray? = null
            private var flowIndex: Int = 0
            private var flowStep: Int = 0

            @JvmField
            val CREATOR: Parcelable.Creator<OzDocumentPhoto> = object : Parcelable.Creator<OzDocumentPhoto> {

                override fun createFromParcel(parcel: Parcel): OzDocumentPhoto = openDocumentPhotoFromParcel(parcel)

                override fun newArray(size: Int): Array<OzDocumentPhoto?> = arrayOfNulls(size)
            }

            // Reads the fields back in the order writeToParcel wrote them.
            @Suppress("UNCHECKED_CAST")
            private fun openDocumentPhotoFromParcel(parcel: Parcel): OzDocumentPhoto {
                // The media read with readParcelable must not be null, or the !! throws.
                // readHashMap yields a HashMap, so the written entry order is not kept.
                val media = parcel.readParcelable<MediaSource>(MediaSource::class.java.classLoader)!!
                val tag = parcel.readString()?.let { OzMediaTag.valueOf(it) }
                val metaData = parcel.readHashMap(String::class.java.classLoader) as Map<String, String>
                // readValue returns an untyped value, so a different type in this slot fails with
                // a ClassCastException at the cast.
                val internalMetaData = parcel.readValue(InternalMetaData::class.java.classLoader) as InternalMetaData
                val additionalTags = parcel.readArrayList(String::class.java.classLoader) as List<String>
                parcel.readValue(MediaSource::class.java.classLoader) // losslessMedia: a photo keeps none of its own
                val iat = parcel.readValue(Long::class.java.classLoader) as Long?
                return OzDocumentPhoto(tag, media, internalMetaData, additionalTags, metaData, iat)
            }
        }

        /**
         * Read from media.filePath on each access, so it follows the source rather than a value
         * captured at construction.
         */
        val photoPath: String
            get() = media.filePath
    }

    /**
     * A set of shots.
     *
     * @property mediaSource the media of this set
     * @property losslessMedia the lossless media of this set; null by default
     */
    class OzShotSet(
        override val tag: OzMediaTag,
        override val mediaSource: MediaSource,
        override val losslessMedia: MediaSource?,
        override val additionalTags: List<String>,
        override val iat: Long? = null,
        override var metaData: Map<String, String>,
        override val mediaType: MediaType = MediaType.SHOT_SET,
        override val internalMetaData: InternalMetaData = InternalMetaData()
    ) : OzAbstractMedia() {

        /**
         * Captured once from the source at construction and not parceled; a shot set recreated
         * from a parcel computes it again from the restored source.
         */
        internal val sourceFolderMeta = mediaSource.folderMeta

        /**
         * Wraps a file path with MediaSource.fromFile. Lossless media and iat stay null, the type
         * is SHOT_SET and the internal metadata is fresh; packShotSet uses this form.
         */
        @JvmOverloads
        constructor(
            aTag: OzMediaTag,
            aFilePath: String,
            aMeta: List<String> = emptyList(),
            meta: Map<String, String> = emptyMap()
        ) : this(aTag, MediaSource.fromFile(File(aFilePath)), null, aMeta, metaData = meta)

        // read back in ShotSetCreator.createFromParcel()
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes tag name, source, a presence int and lossless source, tags, a presence int
            // and iat, the map size and pairs, the type name and internal metadata. Unlike
            // OzVideo, the type name comes after the metadata here and there is no best-shot slot,
            // so the two formats cannot share a reader.
            parcel.writeString(tag.name)

            mediaSource.writeToParcel(parcel, flags)

            if (losslessMedia == null) {
                primaryCounter = (secondaryCounter + 23) % 128
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                losslessMedia!!.writeToParcel(parcel, flags)
            }
            parcel.writeStringList(additionalTags)

            if (iat == null) {
                primaryCounter = (secondaryCounter + 89) % 128
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(iat!!)
            }
            parcel.writeInt(metaData.size)
            metaData.forEach {
                primaryCounter = (secondaryCounter + 123) % 128
                parcel.writeString(it.key)
                parcel.writeString(it.value)
            }

            parcel.writeString(mediaType.name)
            internalMetaData.writeToParcel(parcel, flags)
            secondaryCounter = (primaryCounter + 65) % 128
        }

        companion object {
            private var decodeData: ByteArray? = null
            private var decodeKey = 0

            // counters stepped along the obfuscated control flow
            private var primaryCounter = 0
            private var secondaryCounter = 0

            /**
             * Uses the same running-sum scheme as decodeName, with count * 2 + 1 bytes starting at
             * seed + 102 and adding the bytes from offset * 2 + 4 onward. With count 0 the loop
             * returns after the first byte and decodeData is not read. A seed of 30 gives 132,
             * stored as byte -124 and turned back into char code 132 by the mask.
             */
            private fun decodeString(offset: Short, count: Short, seed: Byte): String {
                var index = offset * 2 + 4
                val length = count * 2 + 1
                val data = decodeData
                var value = seed + 102
                val result = ByteArray(length)
                var pos = 0
                if (data == null) {
                    value += length
                    index++
                }
                while (true) {
                    val next = pos + 1
                    result[pos] = value.toByte()
                    if (next == length) {
                        // each byte becomes one char with a zero high byte
                        return String(CharArray(length) { (result[it].toInt() and 0xFF).toChar() })
                    }
                    value += data!![index]
                    index++
                    pos = next
                }
            }

            @JvmStatic
            fun initDecodeTables() {
                decodeData = ByteArray(0);
                decodeKey = 166;
            }

            @Suppress("UNCHECKED_CAST")
            private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException {
                throw thrown as T
            }

            private var nameKeys: ByteArray? = null
            private var offsetKey = 0
            private var charKey = 0
            private var builderKey = 0
            private var lengthKey = 0
            private var encodedBytes: ByteArray? = null
            private var encodedShorts: ShortArray? = null
            private var branchCounter = 0
            private var branchCounterNext = 0
            private var initCounter = 0
            private var initCounterNext = 0
            private var copyCounter = 0
            private var copyCounterNext = 0

            /**
             * A val without an initializer, so the init block below must assign it exactly once,
             * and Kotlin rejects any read before that.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<OzShotSet>

            /**
             * Sets the counter baselines, then loads the cipher keys, and only then creates the
             * creator, so the keys are in place before any parceling or toString call can decode.
             * Every field it writes is declared above it, so their initializers have already run.
             */
            init {
                initKeys()
                branchCounter = 0
                branchCounterNext = 1
                initCounter = 0
                initCounterNext = 1
                copyCounter = 0
                copyCounterNext = 1
                loadCipherKeys()
                CREATOR = ShotSetCreator()
                initCounterNext = (initCounter + 113) % 128
            }

            // Keys and encoded data used by the string decoders below.
            @JvmStatic
            fun loadCipherKeys() {
                // Assigns the keys and the byte table that this companion's decodeChars and
                // decodeString read.
                charKey = 1255640722
                offsetKey = 634589803
                lengthKey = -1509471987
                builderKey = -823287660
                encodedBytes = byteArrayOf(
                    -5, -82, 116, -97, 46, -109, -58, -69, -118, 116, 122, -124, -118, 104, -97, 42, -109, -59,
                    -65, -110, -112, 66, -108, -97, 98, -104, -97, 42, -109, -50, -69, -118, 116, 122, -124, -118, 104,
                    127, -122, 108, -108, -101, 106, -106, 97, 98, 46, -109
                )
            }

            // Decodes an encoded char sequence into out[0]; each character is transformed
            // and the position advanced through reflectively resolved methods, then the
            // result is optionally rotated and reversed.
            @JvmStatic
            private fun decodeChars(
                length: Int,
                reverse: Boolean,
                offset: Int,
                encoded: String?,
                rotation: Int,
                out: Array<Any?>
            ) {
                // The per-char step matches the other decodeChars: add offset to the code, let a
                // helper combine it with charKey, then let a second helper advance state.index.
                // After the loop the result is rotated left by rotation places, so length 6 and
                // rotation 2 turn UVWXYZ into WXYZUV. It is reversed last when reverse is set.
                val chars: CharArray?
                if (encoded != null) {
                    val step = branchCounterNext + 87
                    branchCounter = step % 128
                    if (step % 2 != 0) {
                        encoded.toCharArray()
                        throw NullPointerException()
                    }
                    chars = encoded.toCharArray()
                } else {
                    chars = null
                }
                val state = CharDecodeState()
                var result = CharArray(length)
                state.index = 0
                while (true) {
                    val index = state.index
                    if (index >= length) {
                        break
                    }
                    state.current = chars!![index]
                    val shifted = (offset + state.current.code).toChar()
                    result[index] = shifted
                    val key = charKey
                    val charValue = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = key
                        args[0] = shifted.code
                        var method = MethodCache.lookup(2116983379)
                        if (method == null) {
                            val uptime = SystemClock.uptimeMillis()
                            val methodIndex = 5327 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                            val methodSize = MotionEvent.axisFromString("") + 44
                            val methodMark = (29028 - TextUtils.lastIndexOf("", '0')).toChar()
                            method = MethodCache.create(
                                methodIndex, methodSize, methodMark, -1796223383, false,
                                decodeName(0, 0, 0), arrayOf<Class<*>>(Int::class.java, Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    result[index] = charValue
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = MethodCache.lookup(97372616)
                        if (method == null) {
                            val methodIndex = KeyEvent.normalizeMetaState(0) + 1219
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val methodSize = 56 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                            val timeout = ViewConfiguration.getZoomControlsTimeout()
                            val methodMark = (1 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar()
                            method = MethodCache.create(
                                methodIndex, methodSize, methodMark, -284385806, false,
                                decodeName(0, 0, 6), arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                if (rotation > 0) {
                    state.shift = rotation
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                    System.arraycopy(copy, state.shift, result, 0, length - state.shift)
                    branchCounterNext = (branchCounter + 85) % 128
                }
                if (reverse) {
                    val reversed = CharArray(length)
                    state.index = 0
                    while (true) {
                        val index = state.index
                        if (index >= length) {
                            result = reversed
                            break
                        }
                        reversed[index] = result[length - index - 1]
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            var method = MethodCache.lookup(97372616)
                            if (method == null) {
                                val methodIndex = TextUtils.indexOf("", "", 0) + 1219
                                val methodSize = 56 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val methodMark =
                                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                                method = MethodCache.create(
                                    methodIndex, methodSize, methodMark, -284385806, false,
                                    decodeName(0, 0, 6), arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                out[0] = String(result)
            }

            // Decodes an encoded string from the byte or short tables into out[0].
            @JvmStatic
            private fun decodeString(
                mix: Short,
                seed: Int,
                lengthCode: Int,
                start: Int,
                xorKey: Byte,
                out: Array<Any?>
            ) {
                // The char count comes from a helper applied to lengthCode and lengthKey. Only
                // when that returns -1 is the count taken from the byte table, or from
                // encodedShorts when the byte table is absent, and a count of 0 or less leaves the
                // builder empty. Otherwise a helper prepares the first char, and each later char
                // is the previous char plus a table value adjusted by mix and xorKey, so count 3
                // gives the prepared char and two chained ones.
                val state = StringDecodeState()
                val builder = StringBuilder()
                val lengthKeyValue = lengthKey
                var count = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = lengthKeyValue
                    args[0] = lengthCode
                    var method = MethodCache.lookup(1761940153)
                    if (method == null) {
                        val methodIndex = 4298 - Color.argb(0, 0, 0, 0)
                        val methodSize = 75 - (ViewConfiguration.getScrollBarSize() shr 8)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val methodMark =
                            (6904 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                        method = MethodCache.create(
                            methodIndex, methodSize, methodMark, -2084288893, false,
                            decodeName(0, 0, 8), arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // fromLookup is 1 only for a count of -1, and it also adds 1 to the start position
                // computed below.
                val fromLookup = if (count == -1) 1 else 0
                if ((fromLookup xor 1) != 1) {
                    var bytes = encodedBytes
                    if (bytes != null) {
                        val size = bytes.size
                        val decoded = ByteArray(size)
                        for (i in 0 until size) {
                            val value = bytes[i]
                            decoded[i] = try {
                                val args = arrayOf<Any?>(value.toInt())
                                var method = MethodCache.lookup(227563288)
                                if (method == null) {
                                    val methodIndex = View.resolveSizeAndState(0, 0, 0) + 5206
                                    val cpuTime = android.os.Process.getElapsedCpuTime()
                                    val methodSize = (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 41
                                    val methodMark = (View.getDefaultSize(0, 0) + 28682).toChar()
                                    method = MethodCache.create(
                                        methodIndex, methodSize, methodMark, -414121182, false,
                                        decodeString(0, 0, nameKeys!![0]), arrayOf<Class<*>>(Int::class.java)
                                    )
                                }
                                (method as Method).invoke(null, *args) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        bytes = decoded
                    }
                    if (bytes != null) {
                        branchCounterNext = (branchCounter + 57) % 128
                        val data = encodedBytes
                        val offsetKeyValue = offsetKey
                        val index = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = offsetKeyValue
                            args[0] = start
                            var method = MethodCache.lookup(1761940153)
                            if (method == null) {
                                val methodIndex = 4298 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val methodSize =
                                    75 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                                val methodMark = (6903 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar()
                                method = MethodCache.create(
                                    methodIndex, methodSize, methodMark, -2084288893, false,
                                    decodeName(0, 0, 8), arrayOf<Class<*>>(Int::class.java, Int::class.java)
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        count = ((data!![index].toLong() xor 0x35516540a6074967L).toInt().toByte() +
                                (lengthKey.toLong() xor 0x35516540a6074967L).toInt()).toByte().toInt()
                    } else {
                        count = ((encodedShorts!![start + (offsetKey.toLong() xor 0x35516540a6074967L).toInt()]
                            .toLong() xor 0x35516540a6074967L).toInt().toShort() +
                                (lengthKey.toLong() xor 0x35516540a6074967L).toInt()).toShort().toInt()
                    }
                }
                if (count > 0) {
                    // The position starts at the far end of the run, start + count - 2 plus a
                    // key-derived offset and fromLookup. The reads in the else branches below
                    // decrement it, so chars are taken from the end of the run towards its start.
                    state.position = start + count - 2 + (offsetKey.toLong() xor 0x35516540a6074967L).toInt() + fromLookup
                    val builderKeyValue = builderKey
                    val prepared = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = builder
                        args[2] = builderKeyValue
                        args[1] = seed
                        args[0] = state
                        val method = MethodCache.lookup(-696819591)
                            ?: MethodCache.create(
                                200 - KeyEvent.getModifierMetaStateMask().toByte(),
                                View.resolveSizeAndState(0, 0, 0) + 35,
                                (48 - AndroidCharacter.getMirror('0').code).toChar(), 1018573891, false, "p",
                                arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java, Any::class.java)
                            )
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (prepared as StringBuilder).append(state.current)
                    // The first char seeds the chain, because every later char is computed from
                    // state.previous; the order of appends therefore matters.
                    state.previous = state.current
                    var bytes = encodedBytes
                    if (bytes != null) {
                        val step = branchCounterNext + 55
                        branchCounter = step % 128
                        val size = bytes.size
                        val decoded = ByteArray(size)
                        for (i in 0 until size) {
                            decoded[i] = (bytes[i].toLong() xor 0x35516540a6074967L).toInt().toByte()
                        }
                        branchCounterNext = (branchCounter + 115) % 128
                        bytes = decoded
                    }
                    val fromBytes = if (bytes != null) 1 else 0
                    var next = 1
                    while (true) {
                        state.index = next
                        if (state.index >= count) {
                            break
                        }
                        if (fromBytes != 0) {
                            val step = branchCounter + 59
                            branchCounterNext = step % 128
                            val value: Int
                            if (step % 2 == 0) {
                                val b = (encodedBytes!![state.position] - 3841963285461551463L).toInt().toByte()
                                value = state.previous.code * ((b.toInt() shl mix.toInt()).toByte().toInt() xor xorKey.toInt())
                            } else {
                                val b = (encodedBytes!![state.position--].toLong() xor 0x35516540a6074967L).toInt().toByte()
                                value = state.previous.code + ((b + mix).toByte().toInt() xor xorKey.toInt())
                            }
                            state.current = value.toChar()
                        } else {
                            val s = (encodedShorts!![state.position--].toLong() xor 0x35516540a6074967L).toInt().toShort()
                            state.current = (state.previous.code + ((s + mix).toShort().toInt() xor xorKey.toInt())).toChar()
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        next = state.index + 1
                    }
                }
                out[0] = builder.toString()
            }
        }


        /**
         * Creator for OzShotSet, held by the static CREATOR field. It reads values in the order
         * writeToParcel writes them and fails the same way as the video creator on a null or
         * unknown tag or type name. The metadata goes into a LinkedHashMap to keep the written
         * order.
         */
        class ShotSetCreator : Parcelable.Creator<OzShotSet> {
            override fun createFromParcel(parcel: Parcel): OzShotSet {
                val t = OzMediaTag.valueOf(parcel.readString()!!)
                val mediaSourceL = MediaSource.CREATOR.createFromParcel(parcel)
                val mediaSourceData = if (parcel.readInt() == 0) null else MediaSource.CREATOR.createFromParcel(parcel)
                val addTags = parcel.createStringArrayList()!!
                // A presence int of 0 means no iat was written, so no long is read and the slot
                // stays null.
                val anId = if (parcel.readInt() == 0) null else parcel.readLong()
                val mCount = parcel.readInt()
                val metaData = LinkedHashMap<String?, String?>(mCount)
                for (x in 0 until mCount) {
                    metaData[parcel.readString()] = parcel.readString()
                }
                val aMediaType = MediaType.valueOf(parcel.readString()!!)
                val internalMetaD = InternalMetaData.CREATOR.createFromParcel(parcel)
                @Suppress("UNCHECKED_CAST")
                return OzShotSet(
                    t,
                    mediaSourceL,
                    mediaSourceData,
                    addTags,
                    anId,
                    metaData as Map<String, String>,
                    aMediaType,
                    internalMetaD
                )
            }

            override fun newArray(size: Int): Array<OzShotSet?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Builds the text with a StringBuilder, putting a decoded label before each value in
         * constructor order. The first four labels come from decodeChars and the last four from
         * decodeString, each passed back through a one-element array and interned.
         */
        override fun toString(): String {
            val text = StringBuilder()
            text.append((arrayOfNulls<Any>(1).also {
                decodeChars(
                    TextUtils.indexOf("", "", 0) + 14,
                    true,
                    ExpandableListView.getPackedPositionChild(0L) + 284,
                    "",
                    ((Process.getThreadPriority(0) + 20) shr 6) + 7,
                    it
                )
            }[0] as String).intern())
            text.append(tag)
            text.append((arrayOfNulls<Any>(1).also {
                decodeChars(
                    13 - ExpandableListView.getPackedPositionForChild(0, 0).sign,
                    true,
                    278 - ExpandableListView.getPackedPositionForChild(0, 0).sign,
                    "",
                    11 - Color.alpha(0),
                    it
                )
            }[0] as String).intern())
            text.append(mediaSource)
            text.append((arrayOfNulls<Any>(1).also {
                decodeChars(
                    KeyEvent.getModifierMetaStateMask().toByte() + 17,
                    false,
                    282 - ExpandableListView.getPackedPositionGroup(0L),
                    "",
                    10 - Process.getElapsedCpuTime().sign,
                    it
                )
            }[0] as String).intern())
            text.append(losslessMedia)
            text.append((arrayOfNulls<Any>(1).also {
                decodeChars(
                    Process.getElapsedCpuTime().sign + 16,
                    true,
                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 281,
                    "",
                    TextUtils.getTrimmedLength("") + 17,
                    it
                )
            }[0] as String).intern())
            text.append(additionalTags)
            val maxVolume = AudioTrack.getMaxVolume()
            val pointLength = PointF.length(0.0F, 0.0F)
            text.append((arrayOfNulls<Any>(1).also {
                decodeString(
                    (1 - (if (maxVolume > 0.0F) 1 else if (maxVolume == 0.0F) 0 else -1)).toShort(),
                    -1760225735 - (if (pointLength > 0.0F) 1 else if (pointLength == 0.0F) 0 else -1),
                    -107 - ExpandableListView.getPackedPositionGroup(0L),
                    (KeyEvent.getMaxKeyCode() shr 16) + 2083235060,
                    TextUtils.indexOf("", "").toByte(),
                    it
                )
            }[0] as String).intern())
            text.append(iat)
            val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
            text.append((arrayOfNulls<Any>(1).also {
                decodeString(
                    (if (fraction > 0.0F) 1 else if (fraction == 0.0F) 0 else -1).toShort(),
                    -1760225735 - (ViewConfiguration.getEdgeSlop() shr 16),
                    TextUtils.indexOf("", '0') - 106,
                    2083235066 - ExpandableListView.getPackedPositionForGroup(0).sign,
                    (Process.getElapsedCpuTime().sign - 1).toByte(),
                    it
                )
            }[0] as String).intern())
            text.append(metaData)
            text.append((arrayOfNulls<Any>(1).also {
                decodeString(
                    Color.red(0).toShort(),
                    -1760225735 - ExpandableListView.getPackedPositionType(0L),
                    -107 - ExpandableListView.getPackedPositionType(0L),
                    View.MeasureSpec.getSize(0) + 2083235077,
                    TextUtils.getCapsMode("", 0, 0).toByte(),
                    it
                )
            }[0] as String).intern())
            text.append(mediaType)
            text.append((arrayOfNulls<Any>(1).also {
                decodeString(
                    KeyEvent.getDeadChar(0, 0).toShort(),
                    -1760225735 - View.combineMeasuredStates(0, 0),
                    -108 - MotionEvent.axisFromString(""),
                    KeyEvent.getModifierMetaStateMask().toByte() + 2083235090,
                    (ViewConfiguration.getFadingEdgeLength() shr 16).toByte(),
                    it
                )
            }[0] as String).intern())
            text.append(internalMetaData)
            secondaryCounter = (primaryCounter + 109) % 128
            return text.toString()
        }


        /**
         * Passes every value positionally in constructor order, so the new set shares the same
         * sources, lists and metadata objects. Neither OzShotSet nor its base class overrides
         * equals or hashCode, so a copy is never equal to its original even with identical values.
         */
        fun copy(
            tag: OzMediaTag = this.tag,
            mediaSource: MediaSource = this.mediaSource,
            losslessMedia: MediaSource? = this.losslessMedia,
            additionalTags: List<String> = this.additionalTags,
            iat: Long? = this.iat,
            metaData: Map<String, String> = this.metaData,
            mediaType: MediaType = this.mediaType,
            internalMetaData: InternalMetaData = this.internalMetaData
        ) = OzShotSet(
            tag,
            mediaSource,
            losslessMedia,
            additionalTags,
            iat,
            metaData,
            mediaType,
            internalMetaData
        )

        /**
         * Path to the archive.
         */
        private val archivePath: String = mediaSource.path

        /**
         * Returns the path captured from mediaSource.path at construction; getMediaFile wraps it
         * in a File for shot sets.
         */
        fun getArchivePath() = archivePath

        override fun describeContents() = 0
    }
}
