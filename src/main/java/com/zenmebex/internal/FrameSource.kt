package com.zenmebex.internal

import android.media.Image
import com.zenmebex.liveness.sdk.customization.OzConfig

/**
 * One camera frame copied out of its [Image] (which goes back to the camera right after), as the
 * frame processors and recorders take it: the YUV_420_888 planes packed as NV21 into a buffer of
 * the pool, its size and its timestamp.
 */
class FrameSource(image: Image, config: OzConfig, pool: BufferPool) {
    val width: Int = image.width
    val height: Int = image.height
    val timestampNs: Long = image.timestamp
    val nv21: ByteArray = pool.take(width * height * 3 / 2)

    init {
        val planes = image.planes
        copyPlane(planes[0], width, height, nv21, 0, 1)
        // NV21 keeps V then U, interleaved, at half the resolution.
        copyPlane(planes[2], width / 2, height / 2, nv21, width * height, 2)
        copyPlane(planes[1], width / 2, height / 2, nv21, width * height + 1, 2)
    }

    private fun copyPlane(plane: Image.Plane, planeWidth: Int, planeHeight: Int, out: ByteArray, offset: Int, step: Int) {
        val buffer = plane.buffer
        val rowStride = plane.rowStride
        val pixelStride = plane.pixelStride
        var position = offset
        for (row in 0 until planeHeight) {
            for (column in 0 until planeWidth) {
                out[position] = buffer.get(row * rowStride + column * pixelStride)
                position += step
            }
        }
    }

    // Reuses the byte array of the previous frame when the size has not changed.
    class BufferPool {
        private var buffer: ByteArray? = null

        @Synchronized
        fun take(size: Int): ByteArray {
            val current = buffer
            if (current != null && current.size == size) {
                return current
            }
            return ByteArray(size).also { buffer = it }
        }
    }
}
