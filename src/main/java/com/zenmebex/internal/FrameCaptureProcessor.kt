package com.zenmebex.internal

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import com.zenmebex.liveness.sdk.core.ErrorListener
import com.zenmebex.liveness.sdk.customization.OzConfig
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Records a step from the camera's frames, where the capture is made of frames rather than through a
 * recorder's input surface (VideoRecorder2): while it runs, each frame handed to it is kept as a JPEG
 * in one zip archive (a shot set); once stopped it hands back the archive, the frames' count and size
 * and the time they span.
 */
internal class FrameCaptureProcessor(
    config: OzConfig,
    params: ProfileInfo,
    localizationCode: OzLocalizationCode,
    private val errorListener: ErrorListener,
    logger: EventJournalUploader,
) : CaptureProcessor {
    private val lock = Any()
    private var listener: ((Long) -> Unit)? = null
    private var archive: ZipOutputStream? = null
    private var file: File? = null
    private var count = 0
    private var firstNs = 0L
    private var lastNs = 0L
    private var width = 0
    private var height = 0

    override fun onError(error: Throwable) {
        errorListener.onError(error)
    }

    override fun start(context: Context, path: String, duration: Int) {
        synchronized(lock) {
            val target = MediaFiles.initFile(context, "$path.zip")
            archive = ZipOutputStream(FileOutputStream(target))
            file = target
            count = 0
        }
        listener?.invoke(System.currentTimeMillis())
    }

    override fun setOnResult(listener: ((Long) -> Unit)?) {
        this.listener = listener
    }

    override fun onFrame(frame: FrameSource) {
        runCatching {
            synchronized(lock) {
                val out = archive ?: return
                if (count == 0) {
                    firstNs = frame.timestampNs
                }
                lastNs = frame.timestampNs
                width = frame.width
                height = frame.height
                out.putNextEntry(ZipEntry("frame_%05d.jpg".format(count)))
                YuvImage(frame.nv21, ImageFormat.NV21, width, height, null)
                    .compressToJpeg(Rect(0, 0, width, height), 90, out)
                out.closeEntry()
                count++
            }
        }.onFailure(::onError)
    }

    override suspend fun awaitResult(): CaptureProcessor.Result = synchronized(lock) {
        archive?.close()
        archive = null
        val target = file ?: throw IllegalStateException("no capture was started")
        CaptureProcessor.Result(MediaSource.fromFile(target), null, (lastNs - firstNs) / 1_000_000, width, height, null, count)
    }

    override fun release() {
        synchronized(lock) {
            archive?.close()
            archive = null
        }
    }
}
