package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.model.OzMediaTag
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The frame analysis, once started, hands the action's media its score (UploadingMediaCollector). */
@RunWith(RobolectricTestRunner::class)
class UploadingMediaCollectorTest {
    @Test
    fun mediaWithoutFrameProcessorGetsTheDefaultScore() {
        val photo = File.createTempFile("frame", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val media = OzAbstractMedia.OzDocumentPhoto(OzMediaTag.PhotoSelfie, MediaSource.fromFile(photo))

        runBlocking { FrameAnalysisController(this, media, null).start() }

        assertEquals(0.6f, media.onDeviceConfidenceScore)
    }
}
