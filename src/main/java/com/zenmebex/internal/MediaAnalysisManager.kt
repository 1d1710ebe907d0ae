package com.zenmebex.internal

import analysis.results.AnalysisResult
import analysis.results.Snapshot
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import callbacks.ImageCallback
import com.zenmebex.internal.EventJournal.Payload.Summary
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.network.OzNetworkApi
import com.zenmebex.liveness.sdk.network.model.AnalysesResponse
import app.decode.ApiException
import requests.AnalysisRequest

class MediaAnalysisManager(
    private val networkApi: OzNetworkApi,
    private val uploader: EventJournalUploader,
    private val cipher: QualityChecker,
    private val config: OzConfig
) {

	private suspend fun uploadContainer(container: DataContainer, token: String? = null, listener: ImageCallback): String {
		val result = networkApi.upload(container, token, UploadSuccessCallback(listener))
		if (result != null) {
			container.clear()
			val value = result.folderId
			val step = guardMirror + 97
			guardCounter = step % 128
			if (step % 2 != 0) {
				throw NullPointerException()
			}
			return value
		}
		// The error message is decoded at runtime into the first slot of the array.
		val decoded = arrayOfNulls<Any>(1)
		unpackString(
			21 - (ViewConfiguration.getLongPressTimeout() shr 16),
			true,
			254 - View.combineMeasuredStates(0, 0),
			23 - ExpandableListView.getPackedPositionGroup(0L),
			"",
			decoded
		)
		throw ApiException((decoded[0] as String).intern(), null, null, 30)
	}

	private fun AnalysesResponse.parseAnalyseResponse(params: Snapshot? = null): AnalysisResult {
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
		val step = guardCounter + 15
		guardMirror = step % 128
		if (step % 2 == 0) {
			throw NullPointerException()
		}
		return result
	}

	companion object {
		// Counters whose parity decides the guarded branches.
		private var guardCounter = 0
		private var guardMirror = 0

		private fun AnalysisRequest.toMediaSetSummary(): Summary {
			return Summary(
				locals = analyses.map { set ->
					Summary.Entry(set.category.name, set.priority.name, set.items.map { it.mediaName })
				},
				tags = mediaItems.map { media ->
					Summary.Tagged(media.tag?.name ?: "", media.mediaSource.value, media.mediaName)
				},
				threadUuid = threadUuid,
				userGuid = userId,
				false
			)
		}
	}
}
