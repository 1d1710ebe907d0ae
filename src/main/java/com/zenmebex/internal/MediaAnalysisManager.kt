/*
 * Uploads a data container and returns the server's folder id, polls each analysis of a folder
 * until the server has ended it and turns each response into an AnalysisResult, and builds the
 * media list to send by merging snapshot groups and adding derived media. Many steps go through
 * dispatch. It computes an integer target from a code, a check value and four salts, then runs the
 * matching body on an argument array. The access* companion functions are static entry points that
 * forward to instance members or to dispatch. Two pairs of companion counters,
 * guardCounter/guardMirror and branchCounter/branchFlag, are shared by every instance. Nearly
 * every method rewrites them modulo 128, and their parity picks branches.
 */
package com.zenmebex.internal

import analysis.results.AnalysisResult
import analysis.results.Snapshot
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.JournalEvent.Payload.Summary
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.network.OzNetworkApi
import com.zenmebex.liveness.sdk.network.model.AnalysesResponse
import app.decode.ApiException
import analysis.request.AnalysisRequest
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import analysis.request.AnalysisListener
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.model.OzMediaTag
import java.io.File
import kotlin.coroutines.Continuation
import camera.pigeon.CollectionJoiner
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.network.EventEmitter
import kotlinx.coroutines.delay
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref

/**
 * Holds the collaborators of the upload, polling and media-building steps. config alone decides
 * whether a best-shot photo or a shot set is added for a video.
 */
class MediaAnalysisManager(
    private val networkApi: OzNetworkApi,
    private val uploader: EventJournalUploader,
    private val contextHolder: ContextHolder,
    private val config: OzConfig
) {

	/**
	 * Hands the container, the optional token and an EventEmitter wrapping listener, with an
	 * IntRef starting at 1, to networkApi.upload. The container is cleared only after a non-null
	 * result, so a failed upload leaves its content untouched by this method.
	 */
	suspend fun uploadContainer(container: DataContainer, token: String? = null, listener: Function1<Any?, Any?>): String {
		val result = networkApi.upload(container, token, EventEmitter({ listener(it) }, Ref.IntRef().apply { element = 1 }))
		if (result != null) {
			container.clear()
			val value = result.folderId
			// guardMirror plus 97 is stored modulo 128 in guardCounter, and its parity picks the
			// branch. For example, guardMirror 1 gives step 98, which is even, so the folder id is
			// returned.
			val step = guardMirror + 97
			guardCounter = step % 128
			if (step % 2 != 0) {
				throw NullPointerException()
			}
			return value
		}
		// The error message is decoded at runtime into the first slot of the array.
		val decoded = arrayOfNulls<Any>(1)
		// Each argument comes from a platform call that yields 0 for these inputs. For example, a
		// long-press timeout below 65536 ms shifted right by 16 is 0, giving 21, and
		// combineMeasuredStates(0, 0) is 0, giving 254.
		unscrambleString(
			21 - (ViewConfiguration.getLongPressTimeout() shr 16),
			true,
			254 - View.combineMeasuredStates(0, 0),
			23 - ExpandableListView.getPackedPositionGroup(0L),
			"",
			decoded
		)
		// The cast assumes unscrambleString filled slot 0 with a String. The interned text becomes
		// the ApiException message.
		throw ApiException((decoded[0] as String).intern())
	}

	/**
	 * Runs the body that dispatch selects for code -1928617964 and check 1928617967 on this
	 * response and the snapshot. accessCreateResult uses the same pair and argument order. The
	 * result is cast to AnalysisResult, so any other type fails with ClassCastException.
	 */
	private fun AnalysesResponse.parseAnalyseResponse(params: Snapshot? = null): AnalysisResult {
		// Only the guard counter pair is touched here. The salts below are fresh calls of
		// Seed.code(), except the one kept in seed.
		guardMirror = (guardCounter + 5) % 128
		val seed = AnalysisResult.Meta.Seed.code()
		// Resolved through the shared dispatch entry point.
		val result = dispatch(
			-1928617964,
			AnalysisResult.Meta.Seed.code(),
			AnalysisResult.Meta.Seed.code(),
			1928617967,
			seed,
			AnalysisResult.Meta.Seed.code(),
			arrayOf<Any?>(this, params)
		) as AnalysisResult
		// With guardCounter 98, step is 113 and odd, so the result is returned.
		val step = guardCounter + 15
		guardMirror = step % 128
		if (step % 2 == 0) {
			throw NullPointerException()
		}
		return result
	}

    // Adds the frames derived from a media item: a best-shot selfie photo and a shot set
    // extracted from the video file, each only when the config enables it.
    private fun buildDerivedMedia(media: OzAbstractMedia): List<OzAbstractMedia> {
        // Rewrites branchFlag from branchCounter before anything is read, like the other steps on
        // this counter pair.
        branchFlag = (branchCounter + 121) % 128
        // A null sdkConfig or a null setting both count as disabled.
        val bestShotSetting = config.sdkConfig?.useBestShot()
        val bestShotEnabled: Boolean
        if (bestShotSetting != null) {
            branchCounter = (branchFlag + 11) % 128
            bestShotEnabled = bestShotSetting
            branchFlag = (branchCounter + 9) % 128
        } else {
            bestShotEnabled = false
        }
        var shotSet: OzAbstractMedia.OzShotSet? = null
        val photo: OzAbstractMedia.OzDocumentPhoto?
        if (bestShotEnabled && media is OzAbstractMedia.OzVideo && media.bestShotMedia != null) {
            // The photo wraps the video's bestShotMedia under the PhotoSelfie tag, with a
            // one-entry metadata map whose key and value come from the decode helpers.
            val tag = OzMediaTag.PhotoSelfie
            val bestShot = media.bestShotMedia!!
            // resolveSizeAndState(0, 0, 0) returns 0, so keyLength is 1.
            val keyLength = 1 - View.resolveSizeAndState(0, 0, 0)
            val keyOut = arrayOfNulls<Any>(1)
            decryptString("", keyLength, keyOut)
            val key = (keyOut[0] as String).intern()
            // getMode(0) is 0, giving 9. TextUtils.lastIndexOf on an empty string returns -1,
            // giving 266. A jump-tap timeout below 65536 shifted right by 16 is 0, giving 13. This
            // call passes reverse as true.
            val valueLength = 9 - View.MeasureSpec.getMode(0)
            val valueOffset = 265 - TextUtils.lastIndexOf("", '0', 0)
            val valueShift = 13 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val valueOut = arrayOfNulls<Any>(1)
            unscrambleString(valueLength, true, valueOffset, valueShift, "", valueOut)
            val value = (valueOut[0] as String).intern()
            val metadata = mapOf(key to value)
            photo = OzAbstractMedia.OzDocumentPhoto(tag, bestShot, metaData = metadata)
        } else {
            branchFlag = (branchCounter + 111) % 128
            photo = null
        }
        // The parity of branchFlag plus 13 picks the branch, and branchCounter keeps the sum
        // modulo 128.
        val step = branchFlag + 13
        branchCounter = step % 128
        if (step % 2 == 0) {
            config.sdkConfig?.useShotSet()
            throw NullPointerException()
        }
        // As with best shot, a missing config or setting means no shot set.
        val shotSetSetting = config.sdkConfig?.useShotSet()
        val shotSetEnabled = shotSetSetting ?: false
        branchCounter = (branchFlag + 95) % 128
        // Shot sets are built only from OzVideo items, whatever the setting says.
        if (shotSetEnabled && media is OzAbstractMedia.OzVideo) {
            val videoStep = branchFlag + 99
            branchCounter = videoStep % 128
            var videoFile: File?
            if (videoStep % 2 != 0) {
                val args = arrayOf<Any?>(this, media)
                val seed = AnalysisResult.Entry.Seed.next()
                // dispatch with code 678221385 and check -678221385 on (this, media) yields the
                // video file, or null.
                videoFile = dispatch(678221385, AnalysisResult.Entry.Seed.next(), AnalysisResult.Entry.Seed.next(),
                    -678221385, seed, AnalysisResult.Entry.Seed.next(), args) as File?
                val trap = 41 / 0
            } else {
                val args = arrayOf<Any?>(this, media)
                val seed = AnalysisResult.Entry.Seed.next()
                videoFile = dispatch(678221385, AnalysisResult.Entry.Seed.next(), AnalysisResult.Entry.Seed.next(),
                    -678221385, seed, AnalysisResult.Entry.Seed.next(), args) as File?
            }
            // A file that is missing or has a length of 0 is treated like no file, and no shot set
            // is made.
            if (videoFile != null) {
                if (!videoFile.exists() || videoFile.length() <= 0L) {
                    videoFile = null
                }
                if (videoFile != null) {
                    val tag = media.tag
                    val absolutePath = videoFile.absolutePath
                    // The shot set starts with no frames. It carries only the tag, the file's
                    // absolute path and the metadata.
                    val frames = emptyList<Nothing>()
                    // Color.green(0) is 0, so keyLength is 1.
                    val keyLength = 1 - Color.green(0)
                    val keyOut = arrayOfNulls<Any>(1)
                    decryptString("", keyLength, keyOut)
                    val key = (keyOut[0] as String).intern()
                    // Delays and velocities below 65536 shift to 0, so length is 1 and offset is
                    // 263. getAbsoluteGravity(0, 0) is 0, giving shift 18. Unlike the photo,
                    // reverse is false here.
                    val valueLength = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1
                    val valueOffset = 263 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                    val valueShift = 18 - Gravity.getAbsoluteGravity(0, 0)
                    val valueOut = arrayOfNulls<Any>(1)
                    unscrambleString(valueLength, false, valueOffset, valueShift, "", valueOut)
                    val value = (valueOut[0] as String).intern()
                    val metadata = mapOf(key to value)
                    shotSet = OzAbstractMedia.OzShotSet(tag, absolutePath, frames, metadata)
                }
            }
        }
        // The list has zero, one or two items, photo first. For example, with best shot off and a
        // non-empty video file, it is just [shotSet].
        val list = listOfNotNull<OzAbstractMedia>(photo, shotSet)
        val endStep = branchFlag + 119
        branchCounter = endStep % 128
        if (endStep % 2 != 0) {
            val trap = 3 / 0
        }
        return list
    }

    // Waits for each analysis of the folder until the server has ended it (finished, failed or
    // declined) and reads its result.
    suspend fun fetchAnalyses(id: String?, groups: Map<out String?, Snapshot>): List<AnalysisResult> {
        // The session is awaited once and reused for every poll.
        val session = OzNetworkApi.awaitSession(networkApi)
        // Entries are handled one after another in the map's iteration order, and the results keep
        // that order. A null key throws ApiException and abandons the whole list. The id parameter
        // is not read here.
        return groups.map { (analyseId, group) ->
            if (analyseId == null) throw ApiException("the server answered no analysis id")
            var response = session.getAnalysis(analyseId)
            // The loop has no attempt limit. Only an ended state or cancellation of the coroutine
            // (delay is cancellable) stops it, with one request per POLL_INTERVAL_MS.
            while (response.state !in ENDED_STATES) {
                delay(POLL_INTERVAL_MS)
                response = session.getAnalysis(analyseId)
            }
            response.parseAnalyseResponse(group)
        }
    }

    // Outlined steps whose bodies are lost and no other file holds.
    private suspend fun collectMedia(
        list: List<Snapshot>,
        groups: Map<String, Snapshot>,
        id: String,
        callback: AnalysisListener,
    ): Any? = throw UnsupportedOperationException(LOST_BODY)

    private suspend fun analyseVideo(video: OzAbstractMedia.OzVideo): OzAbstractMedia = throw UnsupportedOperationException(LOST_BODY)

    /**
     * Passes each upload item's media source, then its lossless media if present, to
     * MediaSource.dispatch with code -824210761 and check 824210761. It then does the same for the
     * lossless media of every item in every analysis group.
     */
    private fun releaseMediaFiles(request: AnalysisRequest) {
        // Parity of branchFlag plus 5 picks the path, and branchCounter keeps the sum modulo 128.
        val step = branchFlag + 5
        branchCounter = step % 128
        if (step % 2 != 0) {
            request.mediaToUpload.iterator()
            throw NullPointerException()
        }
        for (media in request.mediaToUpload) {
            // The labelled run lets a missing lossless media or a thrown error skip only the
            // current item.
            run item@{
                try {
                    val sourceArgs = arrayOf<Any?>(media.mediaSource)
                    val seed = SeedProvider.next()
                    val seed1 = SeedProvider.next()
                    MediaSource.dispatch(-824210761, seed, SeedProvider.next(), 824210761,
                        seed1, sourceArgs, SeedProvider.next())
                    // Items without lossless media get only the media-source call.
                    val lossless = media.losslessMedia ?: return@item
                    val losslessArgs = arrayOf<Any?>(lossless)
                    val seed2 = SeedProvider.next()
                    val seed3 = SeedProvider.next()
                    MediaSource.dispatch(-824210761, seed2, SeedProvider.next(), 824210761,
                        seed3, losslessArgs, SeedProvider.next())
                } catch (e: Throwable) {
                    // a failure on one media item does not stop the others
                    return@item
                }
                // Reached only when both calls completed, so skipped or failed items leave
                // branchCounter unchanged here.
                branchCounter = (branchFlag + 19) % 128
            }
            branchFlag = (branchCounter + 19) % 128
        }
        // Both branches below take exactly one group per pass, so the loop always advances and
        // ends.
        val iterator = request.analyses.iterator()
        while (iterator.hasNext()) {
            val groupStep = branchFlag + 71
            branchCounter = groupStep % 128
            // Which branch runs depends only on the counter parity, not on the group.
            if (groupStep % 2 == 0) {
                val group = iterator.next()
                try {
                    for (item in group.media) {
                        // Items without lossless media are passed over without touching the
                        // counters.
                        val lossless = item.losslessMedia ?: continue
                        val itemStep = branchCounter + 101
                        branchFlag = itemStep % 128
                        val parity = itemStep % 2
                        val losslessArgs = arrayOf<Any?>(lossless)
                        val seed = SeedProvider.next()
                        val seed1 = SeedProvider.next()
                        MediaSource.dispatch(-824210761, seed, SeedProvider.next(),
                            824210761, seed1, losslessArgs, SeedProvider.next())
                        if (parity == 0) {
                            throw NullPointerException()
                        }
                    }
                } catch (e: Throwable) {
                    // a failure ends this group; the remaining groups are still processed
                }
            } else {
                // In this branch the group's items are not visited. The exception lands in the
                // catch below, and the loop moves on.
                val group = iterator.next()
                try {
                    group.media.iterator()
                    throw NullPointerException()
                } catch (e: Throwable) {
                    // a failure ends this group; the remaining groups are still processed
                }
            }
        }
    }

    /**
     * Uses the same code pair (-898848770, 898848774) and argument order (manager, list) as
     * accessBuildMediaList, so both reach the same body.
     */
    private fun buildMediaList(list: List<Snapshot>): List<OzAbstractMedia> {
        val args = arrayOf<Any?>(this, list)
        val seed = AnalysisResult.Entry.Seed.next()
        return dispatch(-898848770, AnalysisResult.Entry.Seed.next(), AnalysisResult.Entry.Seed.next(), 898848774, seed,
            AnalysisResult.Entry.Seed.next(), args) as List<OzAbstractMedia>
    }

	/**
	 * State and helpers here are shared by all MediaAnalysisManager instances.
	 */
	companion object {
		// Counters whose parity decides the guarded branches.
		private var guardCounter = 0
		/**
		 * Starting at 1 while guardCounter starts at 0 makes the first parity checks differ
		 * between the two.
		 */
		private var guardMirror = 1

		/**
		 * Builds one Entry per analysis (type name, mode name, media names) and one Tagged per
		 * upload item (tag name, or empty without a tag, storage name, media name). It attaches
		 * the SDK session id and journal id, and the final flag is always false.
		 */
		internal fun AnalysisRequest.toMediaSetSummary(): Summary {
			return Summary(
				locals = analyses.map { set ->
					Summary.Entry(set.type.name, set.mode.name, set.media.map { it.mediaName })
				},
				tags = mediaToUpload.map { media ->
					Summary.Tagged(media.tag?.name ?: "", media.mediaSource.storage.name, media.mediaName)
				},
				threadUuid = LivenessSdk.sessionId,
				userGuid = LivenessSdk.getJournalId(),
				false
			)
		}

        private var stateSeed: Long = 0L

        // The states in which the server has ended an analysis, and the wait between two looks at it.
        private val ENDED_STATES = setOf("FINISHED", "FAILED", "DECLINED")
        private const val POLL_INTERVAL_MS = 1000L

        private const val LOST_BODY = "its body is lost in the first commit"

        private fun collectBody(args: Array<Any?>): Any? = throw UnsupportedOperationException(LOST_BODY)

        private fun folderMetaBody(args: Array<Any?>): Any? = throw UnsupportedOperationException(LOST_BODY)

        private fun requestBody(args: Array<Any?>): Any? = throw UnsupportedOperationException(LOST_BODY)

        // The decode helpers of this processor's hidden strings; not in this build.
        private fun decryptString(encoded: String, length: Int, out: Array<Any?>): Unit = throw HiddenStringsNotDecoded()

        /**
         * Callers pass a one-slot array and read the String back from slot 0 after the call.
         */
        @JvmStatic
        internal fun unscrambleString(length: Int, reverse: Boolean, offset: Int, shift: Int, encoded: String, out: Array<Any?>): Unit =
            throw HiddenStringsNotDecoded()

        /**
         * The second counter pair, read and written by buildDerivedMedia, releaseMediaFiles,
         * buildMediaListBody and the companion entry points.
         */
        private var branchCounter = 0
        private var branchFlag = 0

        @JvmStatic
        fun accessUploader(release: MediaAnalysisManager): EventJournalUploader {
            val counter = branchCounter
            branchFlag = (counter + 119) % 128
            val uploader = release.uploader
            val step = counter + 73
            branchFlag = step % 128
            if (step % 2 == 0) {
                val trap = 92 / 0
            }
            return uploader
        }

        @JvmStatic
        fun accessBuildMediaList(release: MediaAnalysisManager, list: List<Snapshot>): List<OzAbstractMedia> {
            // Forwards to the same dispatch pair as buildMediaList, with release in place of this.
            branchFlag = (branchCounter + 109) % 128
            val args = arrayOf<Any?>(release, list)
            val seed = AnalysisResult.Entry.Seed.next()
            val mediaList = dispatch(-898848770, AnalysisResult.Entry.Seed.next(), AnalysisResult.Entry.Seed.next(),
                898848774, seed, AnalysisResult.Entry.Seed.next(), args) as List<OzAbstractMedia>
            branchCounter = (branchFlag + 21) % 128
            return mediaList
        }

        @JvmStatic
        fun accessCreateResult(
            release: MediaAnalysisManager,
            response: AnalysesResponse,
            group: Snapshot,
        ): AnalysisResult {
            // Same code pair as parseAnalyseResponse, but args hold only the response and
            // snapshot, without the manager.
            branchCounter = (branchFlag + 111) % 128
            val args = arrayOf<Any?>(response, group)
            val seed = AnalysisResult.Entry.Seed.next()
            val result = dispatch(-1928617964, AnalysisResult.Entry.Seed.next(), AnalysisResult.Entry.Seed.next(),
                1928617967, seed, AnalysisResult.Entry.Seed.next(), args) as AnalysisResult
            branchFlag = (branchCounter + 119) % 128
            return result
        }

        // Collects the media of all groups, keeps the first item per media name and adds
        // each item's lossless frames and derived media.
        internal fun buildMediaListBody(args: Array<Any?>): Any? {
            // args must hold the manager at index 0 and a List<Snapshot> at index 1. The casts are
            // unchecked for the list's element type.
            val release = args[0] as MediaAnalysisManager
            val groups = args[1] as List<Snapshot>
            val list = ArrayList<OzAbstractMedia>()
            for (group in groups) {
                list.addAll(group.media)
            }
            // HashSet.add returns false for a name already seen, so the first item of each name
            // wins. For example, groups {m1, m2} and {m2', m3} with m2' named like m2 give [m1,
            // m2, m3].
            val seenNames = HashSet<String>()
            val distinct = ArrayList<OzAbstractMedia>()
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val step = branchCounter + 21
                branchFlag = step % 128
                // Parity of branchCounter plus 21 picks the branch. branchFlag keeps the sum
                // modulo 128.
                if (step % 2 == 0) {
                    seenNames.add(iterator.next().mediaName)
                    throw NullPointerException()
                }
                val media = iterator.next()
                if (seenNames.add(media.mediaName)) {
                    distinct.add(media)
                }
            }
            val result = ArrayList<OzAbstractMedia>()
            val distinctIterator = distinct.iterator()
            while (distinctIterator.hasNext()) {
                branchFlag = (branchCounter + 81) % 128
                val media = distinctIterator.next()
                // For each distinct item, its lossless frames come first, then its derived media,
                // so the result follows the order of first appearance.
                result.addAll(media.extractLosslessFrame(release.config) + release.buildDerivedMedia(media))
            }
            branchFlag = (branchCounter + 45) % 128
            return result
        }

        @JvmStatic
        fun accessFetchAnalyses(
            release: MediaAnalysisManager,
            id: String,
            groups: Map<String, Snapshot>,
            continuation: Continuation<in List<AnalysisResult>>,
        ): Any? {
            // Starts fetchAnalyses on the given continuation. It returns either the finished list
            // or the coroutine-suspended marker, per startCoroutineUninterceptedOrReturn.
            branchFlag = (branchCounter + 33) % 128
            val analyses = suspend { release.fetchAnalyses(id, groups) }.startCoroutineUninterceptedOrReturn(continuation)
            val step = branchCounter + 15
            branchFlag = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return analyses
        }

        @JvmStatic
        fun accessCollectMedia(
            release: MediaAnalysisManager,
            list: List<Snapshot>,
            groups: Map<String, Snapshot>,
            id: String,
            callback: AnalysisListener,
            continuation: Continuation<*>,
        ): Any? {
            branchFlag = (branchCounter + 33) % 128
            // The continuation is cast to Continuation<Any?> so the suspend lambda can be started
            // with it.
            val result = suspend { release.collectMedia(list, groups, id, callback) }.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
            val step = branchCounter + 81
            branchFlag = step % 128
            if (step % 2 == 0) {
                val trap = 16 / 0
            }
            return result
        }

        /**
         * args must be the manager, the OzVideo and the caller's continuation, in that order.
         */
        private fun analyseVideoBody(args: Array<Any?>): Any? {
            val release = args[0] as MediaAnalysisManager
            val video = args[1] as OzAbstractMedia.OzVideo
            val continuation = args[2] as Continuation<in OzAbstractMedia>
            branchCounter = (branchFlag + 27) % 128
            val analyses = suspend { release.analyseVideo(video) }.startCoroutineUninterceptedOrReturn(continuation)
            val step = branchCounter + 5
            branchFlag = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return analyses
        }

        @JvmStatic
        fun dispatchRequest(release: MediaAnalysisManager, request: AnalysisRequest) {
            // The parity is taken before releaseMediaFiles runs, which itself rewrites both
            // counters.
            val step = branchCounter + 69
            branchFlag = step % 128
            val parity = step % 2
            release.releaseMediaFiles(request)
            if (parity == 0) {
                val trap = 46 / 0
            }
            branchFlag = (branchCounter + 81) % 128
        }

        // Computes which outlined body belongs to a call and runs it with [args].
        @JvmStatic
        fun dispatch(
            code: Int,
            saltFirst: Int,
            saltSecond: Int,
            codeCheck: Int,
            saltThird: Int,
            saltFourth: Int,
            args: Array<Any?>,
        ): Any? {
            // By De Morgan, maskA is (saltThird and codeCheck) or not code. maskB is code or not
            // codeCheck. maskC is (code and codeCheck and not saltThird) or (neither code nor
            // codeCheck).
            val notCode = code.inv()
            val notCheck = codeCheck.inv()
            val maskA = (saltThird.inv() or notCheck).inv() or notCode
            val maskB = code or notCheck
            val maskC = (saltThird or (notCode or notCheck)).inv() or (codeCheck or code).inv()
            // The salts and code enter a CollectionJoiner.mix result. That result, with the masks
            // and salts, feeds RouteSelector.select, whose integer picks the body.
            val mixed = CollectionJoiner.mix(saltFourth, -609071723, 2049387148 * saltSecond + (codeCheck + code + saltFirst))
            val target = RouteSelector.select(
                mixed, 2020605952,
                saltFourth * 126640917 + (saltSecond * -616405876 + (saltFirst * 335896449
                    + (maskC * 933 + (maskB * -1866 + (maskA * 933 + (code * 335898315 + (codeCheck * 335895516 - 1139737737))))))),
                -544210944,
                -1334837248 * mixed + (-895483904 * saltFourth + (-243269632 * saltSecond + (-1205862400 * saltFirst + (1605645861 * maskC
                    + (1083675574 * maskB + (maskA * 1605645861 + (2005429323 * code + (1483459036 * codeCheck - 1284505600)))))))),
            )
            // Targets 1 to 5 map to fixed bodies. Any other value, negative included, runs
            // requestBody.
            return when (target) {
                1 -> analyseVideoBody(args)
                2 -> AnalysisManager.buildAnalysis(args)
                3 -> collectBody(args)
                4 -> buildMediaListBody(args)
                5 -> folderMetaBody(args)
                else -> requestBody(args)
            }
        }
	}
}
