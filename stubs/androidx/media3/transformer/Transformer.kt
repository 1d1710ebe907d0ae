/*
 * Stand-in for media3-transformer's Transformer (androidx.media3:media3-transformer is not served by Maven
 * Central). The real one transcodes on the device's codecs and GL renderer, which this build has not: this
 * plain stand-in exports nothing and reports each export it is started on as failed (ExportException) to
 * its listeners, on the looper of the thread that built it. Only the members that this project calls.
 */
package androidx.media3.transformer

import android.content.Context
import android.os.Handler
import android.os.Looper

class ExportResult

class ExportException(message: String, val errorCode: Int) : Exception(message) {
    companion object {
        const val ERROR_CODE_ENCODER_INIT_FAILED = 4001
    }
}

class TransformationRequest

class Transformer private constructor(
    private val listeners: List<Listener>,
    private val looper: Looper,
) {
    interface Listener {
        fun onCompleted(composition: Composition, exportResult: ExportResult) {}

        fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {}

        fun onFallbackApplied(composition: Composition, originalRequest: TransformationRequest, fallbackRequest: TransformationRequest) {}
    }

    class Builder(context: Context) {
        private val listeners = mutableListOf<Listener>()
        private var muxerFactory: Muxer.Factory = DefaultMuxer.Factory()

        fun setMuxerFactory(muxerFactory: Muxer.Factory) = apply { this.muxerFactory = muxerFactory }
        fun addListener(listener: Listener) = apply { listeners.add(listener) }
        fun build() = Transformer(listeners.toList(), Looper.myLooper() ?: Looper.getMainLooper())
    }

    fun start(composition: Composition, path: String) {
        val failure = ExportException(
            "No video encoder in this build: $path was not written",
            ExportException.ERROR_CODE_ENCODER_INIT_FAILED
        )
        Handler(looper).post {
            listeners.forEach { it.onError(composition, ExportResult(), failure) }
        }
    }
}
