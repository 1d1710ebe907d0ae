/*
 * Builds analysis requests for a set of snapshots, uploads a container's media, and carries the
 * per-class string and method-name decoding they depend on. buildRequests turns each snapshot into
 * one request entry tagged with its index and sends them together, then pairs each returned
 * analysis id with its snapshot. collectMedia is reached through dispatchCollectMedia, which
 * unpacks an argument array and starts the suspend call on a given continuation. The companion's
 * init must fill the tables, keys and step counters before the first decodeString call, because
 * decodeString and decodeChars read them and resolve their worker methods through MethodRegistry,
 * caching them by numeric id.
 */
package com.zenmebex.internal

import analysis.results.AnalysisResult
import analysis.results.MediaItem
import analysis.results.Snapshot
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.network.OzNetworkApi
import com.zenmebex.liveness.sdk.network.model.AnalysesResponse
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.functions.Function1

class AnalysisService(
    private val apiClient: OzNetworkApi,
    private val eventJournalUploader: EventJournalUploader,
    private val requireContextHolder: ContextHolder,
    private val ozConfig: OzConfig,
    private val scope: CoroutineScope,
    private val mediaProcessor: MediaProcessor
) {

    // Uploads the container's media with the folder's metadata and answers the new folder's id.
    private suspend fun collectMedia(container: DataContainer, folderMeta: String, listener: Function1<Any?, Any?>): String {
        // Upload progress is forwarded unchanged to the listener; a null response from upload
        // becomes an IllegalStateException, so callers never see a null folder id.
        val response = apiClient.upload(container, folderMeta) { percent -> listener.invoke(percent) }
            ?: throw IllegalStateException("the container holds no media")
        return response.folderId
    }

    // Sends one analysis request per snapshot and maps each returned analysis id to its snapshot.
    internal suspend fun buildRequests(
        snapshots: List<Snapshot>,
        folderMeta: String,
        mediaItems: List<MediaItem>
    ): Map<String?, Snapshot> {
        // Each entry's metadata holds the snapshot's position in the list, which is the only link
        // used later to pair responses back to snapshots.
        val snapshotRequests = snapshots.mapIndexed { index, snapshot ->
            val analysisType = snapshot.type.name
            val out = arrayOfNulls<Any>(1)
            // The decoded key is interned, so every entry shares one String instance for its
            // metadata key.
            decodeString("", 1 - KeyEvent.normalizeMetaState(0), out)
            val indexKey = (out[0] as String).intern()
            val analysisMeta = mapOf(indexKey to index)
            callStepB = (callStepA + 53) % 128
            // Only media items whose media appears in the snapshot's media collection are
            // attached; an item listed twice in mediaItems is attached twice.
            val media = mediaItems.filter { snapshot.media.contains(it.getMedia()) }
            // Items without a media id are dropped, so a snapshot whose items all lack ids is sent
            // with an empty hash list.
            val mediaHashes = media.mapNotNull { item ->
                val hash = item.getMediaId()
                if (hash != null) {
                    callStepA = (callStepB + 53) % 128
                } else {
                    callStepA = (callStepB + 105) % 128
                }
                hash
            }
            AnalysesRequest.AnalyseRequest(analysisType, analysisMeta, mediaHashes, snapshot.params)
        }
        // All snapshots go out in a single request, so one failing call fails the whole batch.
        val request = AnalysesRequest(snapshotRequests)
        val responses = apiClient.requestAnalyses(folderMeta, request)

        // Matching runs per snapshot over the full response list, so the cost is snapshots times
        // responses.
        return snapshots.mapIndexed { index, snapshot ->
            // Prefer the response whose metadata carries this snapshot's index, else fall back to position.
            var response: AnalysesResponse? = null
            for (candidate in responses) {
                val metaData = candidate.metaData
                val matches = if (metaData != null) {
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    // The sign of the elapsed CPU time (-1, 0 or 1) is passed as the decode
                    // length; a positive time gives 1.
                    val length = if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1
                    val out = arrayOfNulls<Any>(1)
                    decodeString("", length, out)
                    // A response matches only when the value under the decoded key is equal to
                    // this snapshot's Int index by ==.
                    metaData[(out[0] as String).intern()] == index
                } else {
                    false
                }
                if (matches) {
                    response = candidate
                    break
                }
            }
            // With no metadata match, the response at the same position is taken; with three
            // snapshots and two unmatched responses, the third snapshot gets a null key.
            val matched = response ?: run {
                callStepA = (callStepB + 43) % 128
                responses.getOrNull(index)
            }
            // toMap keeps the last pair for a repeated key, so several snapshots sharing a null or
            // equal analysis id collapse to one entry and the earlier snapshots are lost.
            matched?.analyseId to snapshot
        }.toMap()
    }

    companion object {
        // The on-device analyses run the SDK's models, which are loaded by their hidden names
        // (BitmapScoreModel.getModelName): not in this build.
        @JvmStatic
        fun getMediaSet(analysis: Snapshot): AnalysisResult = throw HiddenStringsNotDecoded()

        /**
         * Throws HiddenStringsNotDecoded for every snapshot, the same as getMediaSet.
         */
        @JvmStatic
        fun runQualityAnalysis(analysis: Snapshot): AnalysisResult = throw HiddenStringsNotDecoded()

        /**
         * Read by decodeName to rebuild method names; set in init by initNameBytes.
         */
        private var nameBytes: ByteArray? = null
        private const val nameBase = 0
        private var primaryBytes: ByteArray? = null
        private var secondaryBytes: ByteArray? = null
        private var byteState: Int
        private const val secondaryBase = 0
        /**
         * XORed with a constant before preparing each decode buffer, and passed to each per-char
         * call in decodeString.
         */
        private var longKey = 0L
        /**
         * Passed with each shifted char to the per-char call in decodeChars.
         */
        private var charKey = 0

        // Step counters advanced along the call paths.
        private var decodeStepA: Int
        private var decodeStepB: Int
        private var initStepA: Int
        private var initStepB: Int
        private var callStepA: Int
        private var callStepB: Int

        @Deprecated("")
        private val decodedTag: String

        /**
         * Order matters here: counters, tables and keys are assigned before decodeString runs,
         * since it reads decodeStepA, decodeStepB and longKey.
         */
        init {
            byteState = 0
            initByteState()
            decodeStepA = 0
            decodeStepB = 1
            initNameBytes()
            initPrimaryBytes()
            initStepA = 0
            initStepB = 1
            callStepA = 0
            callStepB = 1
            initKeys()
            // The length is the fling velocity's bits above 16 plus one.
            val length = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1
            val out = arrayOfNulls<Any>(1)
            decodeString("", length, out)
            decodedTag = (out[0] as String).intern()
            // Starting from initStepB = 1, step is 36, so initStepA becomes 36 and the even branch
            // skips the throw.
            val step = initStepB + 35
            initStepA = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Shifts each char by the offset, passes it through the char key,
        // then optionally rotates and reverses the result.
        private fun decodeChars(
            rotation: Int,
            reverse: Boolean,
            offset: Int,
            length: Int,
            source: String?,
            out: Array<Any?>
        ) {
            // Counters are kept in 0..127 by taking each sum modulo 128.
            decodeStepA = (decodeStepB + 3) % 128
            val chars = source?.toCharArray()
            val cursor = CharCursor()
            // A null source with a positive length fails at the chars!! access on the first pass.
            var result = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                decodeStepB = (decodeStepA + 117) % 128
                cursor.current = chars!![index]
                // The offset is added to the char code before the keyed call; the raw shifted char
                // is stored first and then replaced by that call's result.
                val shifted = (offset + cursor.current.code).toChar()
                result[index] = shifted
                val key = charKey
                val charValue = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = key
                    args[0] = shifted.code
                    // The worker method is looked up by id and resolved only when absent, so the
                    // platform-derived resolve arguments are computed at most until the first
                    // successful resolve is cached.
                    var method = MethodRegistry.lookup(2116983379)
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val idParam = 5326 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                        val sizeParam = 42 - TextUtils.lastIndexOf("", '0')
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val charParam = (29030
                                - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar()
                        val seed: Byte = 0
                        val name = decodeName(seed.toInt(), seed.toShort(), (seed.toInt() or 6).toByte())
                        method = MethodRegistry.resolve(
                            idParam, sizeParam, charParam, -1796223383, false, name,
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the worker's own exception; unwrapping rethrows that
                    // original exception, or the throwable itself when it has no cause.
                    throw e.cause ?: e
                }
                result[index] = charValue
                // cursor.index is never incremented in this loop, so the loop only advances
                // through this call, which receives the cursor in both argument slots.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var method = MethodRegistry.lookup(97372616)
                    if (method == null) {
                        val idParam = 1218 - ExpandableListView.getPackedPositionChild(0L)
                        val sizeParam = ImageFormat.getBitsPerPixel(0) + 57
                        val charParam = (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                        val seed: Byte = 0
                        method = MethodRegistry.resolve(
                            idParam, sizeParam, charParam, -284385806, false,
                            decodeName(seed.toInt(), seed.toShort(), seed),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodeStepA = (decodeStepB + 29) % 128
            }
            // The two copies rotate left by rotation: with length 5 and rotation 2, "abcde"
            // becomes "cdeab"; a rotation larger than length makes System.arraycopy throw
            // IndexOutOfBoundsException.
            if (rotation > 0) {
                decodeStepB = (decodeStepA + 45) % 128
                cursor.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - cursor.shift, cursor.shift)
                System.arraycopy(copy, cursor.shift, result, 0, length - cursor.shift)
            }
            // Reversal runs after rotation, so with the example above the final text is "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                // As in the first loop, progress over cursor.index depends on the reflective call
                // below.
                while (cursor.index < length) {
                    reversed[cursor.index] = result[length - cursor.index - 1]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = MethodRegistry.lookup(97372616)
                        if (method == null) {
                            val idParam = 1218 - ImageFormat.getBitsPerPixel(0)
                            val minVolume = AudioTrack.getMinVolume()
                            val sizeParam = 56 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                            val charParam = ExpandableListView.getPackedPositionGroup(0L).toChar()
                            val seed: Byte = 0
                            method = MethodRegistry.resolve(
                                idParam, sizeParam, charParam, -284385806, false,
                                decodeName(seed.toInt(), seed.toShort(), seed),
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
            // The result always has exactly length chars.
            out[0] = String(result)
        }

        // Decodes a string with the long key; the first four chars of the prepared buffer seed the stream.
        private fun decodeString(source: String?, length: Int, out: Array<Any?>) {
            // A null source leaves chars null, and the buffer is then built from the key and
            // length alone by XorDecodeState.prepare.
            val chars: CharArray?
            if (source != null) {
                // From the initial decodeStepA of 0 the step is 3, which is odd, so the even
                // branch is passed and decodeStepB becomes 3.
                val step = decodeStepA + 3
                decodeStepB = step % 128
                if (step % 2 == 0) {
                    source.toCharArray()
                    throw NullPointerException()
                }
                chars = source.toCharArray()
            } else {
                chars = null
            }
            val stream = XorDecodeState()
            // The prepared buffer has four leading seed chars followed by the encoded chars.
            val decoded = XorDecodeState.prepare(longKey xor -0x131ba268a21252ceL, chars, length)
            // Decoding starts after the seed; position passed to the worker counts from 0 at the
            // fifth char.
            stream.index = 4
            while (stream.index < decoded.size) {
                val index = stream.index
                decodeStepA = (decodeStepB + 19) % 128
                stream.offset = index - 4
                // Each encoded char is XORed with one of the four seed chars, cycling by index
                // modulo 4, before the keyed call.
                val value = (decoded[index].code xor decoded[index % 4].code).toLong()
                val position = stream.offset.toLong()
                val key = longKey
                val charValue = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = key
                    args[1] = position
                    args[0] = value
                    var method = MethodRegistry.lookup(408957760)
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val idParam = (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 3401
                        val sizeParam = 41 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        val charParam = ((ViewConfiguration.getScrollBarSize() shr 8) + 47621).toChar()
                        val seed: Byte = 0
                        val name = decodeName(seed.toInt(), seed.toShort(), (seed.toInt() or 0xb).toByte())
                        method = MethodRegistry.resolve(
                            idParam, sizeParam, charParam, -224303238, false, name,
                            arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The decoded char overwrites the buffer in place, so later indexes still XOR
                // against the untouched seed chars 0..3.
                decoded[index] = charValue
                // stream.index is not incremented in this loop; the call below receives the state
                // object and the loop's progress depends on it.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = stream
                    args[0] = stream
                    var method = MethodRegistry.lookup(359448991)
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val idParam = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 4204
                        val sizeParam = -16777179 - Color.rgb(0, 0, 0)
                        val charParam = TextUtils.indexOf("", "", 0, 0).toChar()
                        val seed: Byte = 0
                        method = MethodRegistry.resolve(
                            idParam, sizeParam, charParam, -5401179, false,
                            decodeName(seed.toInt(), seed.toShort(), (seed.toInt() or 8).toByte()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodeStepB = (decodeStepA + 19) % 128
            }
            // The four seed chars are dropped from the output, so a buffer of size n yields n - 4
            // chars.
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        // Reflective entry point: unpacks the argument array and runs collectMedia.
        private fun dispatchCollectMedia(args: Array<Any?>): Any? {
            // Argument layout: 0 service, 1 container, 2 folder metadata string, 3 progress
            // listener, 4 continuation; a wrong type at any slot throws ClassCastException.
            val release = args[0] as AnalysisService
            val container = args[1] as DataContainer
            val folderId = args[2] as String
            val listener = args[3] as Function1<Any?, Any?>
            @Suppress("UNCHECKED_CAST")
            val continuation = args[4] as Continuation<String>
            val step = callStepA + 87
            callStepB = step % 128
            val parity = step % 2
            // startCoroutineUninterceptedOrReturn returns either the folder id directly or the
            // suspension marker, in which case the result is delivered later through the
            // continuation.
            val mediaSet = suspend { release.collectMedia(container, folderId, listener) }
                .startCoroutineUninterceptedOrReturn(continuation)
            if (parity == 0) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val unused = 42 / 0
            }
            callStepB = (callStepA + 23) % 128
            // The raw value from the coroutine start is returned as is, so callers must handle the
            // suspension marker.
            return mediaSet
        }

        // The tables and keys of this class's hidden strings: empty in this build.
        private fun initByteState() {
            // Each initializer below assigns its fields in one step; init calls them before the
            // first decode.
            byteState = 0
        }

        private fun initNameBytes() {
            nameBytes = byteArrayOf()
        }

        private fun initPrimaryBytes() {
            primaryBytes = byteArrayOf()
            secondaryBytes = byteArrayOf()
        }

        /**
         * Both keys are read by every decode call, so they must be set before decodeString runs in
         * init.
         */
        private fun initKeys() {
            longKey = 0L
            charKey = 0
        }

        // Rebuilds a hidden method name from nameBytes; not in this build.
        private fun decodeName(offset: Int, length: Short, seed: Byte): String = throw HiddenStringsNotDecoded()
    }
}
