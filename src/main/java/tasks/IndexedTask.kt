package tasks

import com.zenmebex.internal.MediaPaddingProcessor

// A deferred task selected by [index]. Kind 2 is run when media processing fails its own check:
// it throws MediaPaddingProcessor.ProcessingException on the executor's thread.
class IndexedTask(private val index: Int) : Runnable {
    override fun run() {
        when (index) {
            2 -> MediaPaddingProcessor.throwProcessingError()
            else -> throw IllegalArgumentException("unknown task $index")
        }
    }
}
