/*
 * Packs one of three deferred actions into a Runnable: forwarding a frame to a processor's
 * pipeline group, passing data to DataContainerHandler.handle, or sending a WebView error over a
 * message channel. Each constructor fixes kind and fills the five shared fields, and run casts
 * those fields back to the types that kind expects.
 */
package webview

import android.util.Pair
import android.webkit.WebView
import com.zenmebex.internal.DataContainerHandler
import com.zenmebex.liveness.sdk.core.model.DataContainer
import webclient.WebViewClientHost
import webclient.ReplyBuilder
import webclient.ReplyHandler
import pipeline.PipelineHandler
import pipeline.PipelineGroup
import frames.Frame
import frames.FrameSink
import frames.FrameMeta
import messaging.BinaryMessengerGroup
import channel.MessageChannel
import collectionutils.MessageWrapper

/** Deferred call whose target and arguments are selected by [kind]. */
class WebViewTask : Runnable {
    override fun run() {
        // Kind is set only by the constructors, so the else branch serves kind 2.
        when (kind) {
            0 -> {
                val processor = source as Processor
                val handler: PipelineHandler = processor.pipeline.handler
                val pair = data as Pair<*, *>
                val index = pair.first as Int
                val frame = pair.second as Frame?
                val frameMeta = extra as FrameMeta?
                val frameSink = tag as FrameSink?
                val counter = value
                // A pipeline whose handler is not a PipelineGroup throws here when the task runs.
                val handlerPipelineHandler = handler as PipelineGroup
                handlerPipelineHandler.process(index, frame, frameMeta, frameSink, counter)
                return
            }
            1 -> {
                val path = source as DataContainerHandler?
                val f0 = data as String?
                val counter = value
                val g0 = extra as DataContainer?
                val hList = tag as List<*>?
                DataContainerHandler.handle(counter, path, f0, g0, hList)
                return
            }
            else -> {
                val bMG = ReplyBuilder(13)
                val y0 = source as WebViewClientHost
                val view = data as WebView
                val i = value
                val string = extra as String
                val string2 = tag as String
                val bBCFlutterWebviewPlatformInterface = y0.bridge
                val bMW = bBCFlutterWebviewPlatformInterface.messenger
                var str = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedError"
                val bMT = bMW.codec()
                val bMV = bMW.group
                val bMC = MessageChannel(bMV as BinaryMessengerGroup, str, bMT, null, 3)
                // The error code is widened to Long and placed between the view and the
                // description in the wrapped argument array.
                val apiObj = MessageWrapper.wrap(arrayOf(y0, view, i.toLong(), string, string2))
                val bMRH = ReplyHandler(10, bMG)
                // Any reply goes to the ReplyHandler rather than back through run, which returns
                // as soon as the message is sent.
                bMC.send(apiObj, bMRH)
                return
            }
        }
    }

    /**
     * The meaning of these slots depends on kind: for 0 they hold processor, index-frame pair,
     * metadata and sink; for 1 handler, string, container and list; for 2 host, view, description
     * and failing URL.
     */
    val source: Any?
    val data: Any?
    val extra: Any?
    val tag: Any?
    val kind: Int
    val value: Int

    constructor(value: Int, path: DataContainerHandler?, data: String?, extra: DataContainer?, tag: List<*>?) {
        kind = 1
        this.value = value
        source = path
        this.data = data
        this.extra = extra
        this.tag = tag
    }

    constructor(processor: Processor?, data: Pair<*, *>?, extra: FrameMeta?, tag: FrameSink?, value: Int) {
        kind = 0
        source = processor
        this.data = data
        this.extra = extra
        this.tag = tag
        this.value = value
    }

    /**
     * Description goes to extra and failingUrl to tag, the slots the else branch reads them from.
     */
    constructor(host: WebViewClientHost?, view: WebView?, value: Int, description: String?, failingUrl: String?) {
        kind = 2
        source = host
        data = view
        this.value = value
        extra = description
        tag = failingUrl
    }
}
