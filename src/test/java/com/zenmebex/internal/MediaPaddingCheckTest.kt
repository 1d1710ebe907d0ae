/*
 * Checks that MediaPaddingProcessor.verifyVideo, given a result file identical to its source,
 * fails with ProcessingException on a thread other than the caller's. The default
 * uncaught-exception handler is swapped in to capture that failure and release a latch. The
 * previous handler is restored afterwards.
 */
package com.zenmebex.internal

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaPaddingCheckTest {

    /** A processed video as long as its source failed its padding: processing fails on the check's own thread. */
    @Test
    fun unchangedVideoFailsItsCheckOnAnotherThread() {
        // Source and result hold the same 16 zero bytes, so the result is not longer than the
        // source.
        val source = File.createTempFile("source", ".mp4").apply { writeBytes(ByteArray(16)) }
        val result = File.createTempFile("result", ".mp4").apply { writeBytes(ByteArray(16)) }
        val thrown = arrayOfNulls<Throwable>(1)
        val latch = CountDownLatch(1)
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // The exception escapes on another thread, so it can only be observed here. The handler
        // records it and then releases the waiting test.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown[0] = e; latch.countDown() }
        try {
            // Any exception thrown on the calling thread is ignored. Only the one from the other
            // thread counts.
            runCatching { MediaPaddingProcessor.verifyVideo(source, result) }
            // The test fails if no uncaught exception arrives within five seconds.
            assertTrue(latch.await(5, TimeUnit.SECONDS))
        } finally {
            // Restored in finally so that a failed wait does not leave this handler in place for
            // later tests.
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        assertTrue(thrown[0] is MediaPaddingProcessor.ProcessingException)
    }
}
