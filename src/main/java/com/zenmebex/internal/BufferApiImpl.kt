/*
 * Implements BufferChannel by forwarding each call to the static BufferStore functions with the
 * same arguments. reset and the getPackage fallback instead call BufferStore.dispatch with keys
 * drawn from DispatchKeys. The companion keeps a thread id that is re-read only on some calls.
 */
package com.zenmebex.internal

import java.nio.ByteBuffer

/**
 * Holds no state of its own; every result comes from BufferStore.
 */
class BufferApiImpl : BufferChannel {

    override fun name(): String {
        return BufferStore.getContainer()
    }

    override fun readInto(index: Int, buffer: ByteBuffer, offset: Int, length: Int): Int {
        return BufferStore.readIntoBuffer(index, buffer, offset, length)
    }

    override fun buffer(index: Int): ByteBuffer {
        return BufferStore.findBuffer(index)
    }

    override fun inputBuffer(index: Int): ByteBuffer {
        return BufferStore.inputBufferFor(index)
    }

    override fun reset() {
        // Kotlin evaluates arguments left to right, so the key passed first to dispatch is the
        // fourth drawn, after keyA, keyB and keyC.
        val keyA = DispatchKeys.next()
        val keyB = DispatchKeys.next()
        val keyC = DispatchKeys.next()
        // The two int constants sum to 6, where getPackage's pair sums to 3.
        BufferStore.dispatch(DispatchKeys.next(), keyA, 1941403821, keyB, -1941403815, keyC, arrayOfNulls<Any>(0))
    }

    override fun outputBuffer(index: Int): ByteBuffer {
        return BufferStore.outputBufferFor(index)
    }

    override fun writeFrom(
        index: Int,
        buffer: ByteBuffer,
        offset: Int,
        length: Int
    ): Int {
        return BufferStore.writeFromBuffer(index, buffer, offset, length)
    }

    override fun copyInto(
        index: Int,
        buffer: ByteBuffer,
        offset: Int,
        length: Int
    ): Int {
        return BufferStore.copyIntoBuffer(index, buffer, offset, length)
    }

    override fun allocate(index: Int): ByteBuffer {
        return BufferStore.sharedBufferFor(index)
    }

    /**
     * Falls back to dispatch when bytes is null or processByteArray returns null; the dispatch
     * result must be a ByteArray or the cast throws.
     */
    override fun getPackage(bytes: ByteArray?): ByteArray {
        if (bytes != null) {
            val processed = BufferStore.processByteArray(bytes)
            if (processed != null) {
                return processed
            }
        }
        val keyA = DispatchKeys.next()
        val keyB = DispatchKeys.next()
        val keyC = DispatchKeys.next()
        return BufferStore.dispatch(DispatchKeys.next(), keyA, 899404634, keyB, -899404631, keyC, arrayOfNulls<Any>(0)) as ByteArray
    }

    override fun copyFrom(
        index: Int,
        buffer: ByteBuffer,
        offset: Int,
        length: Int
    ): Int {
        return BufferStore.fillFromBuffer(index, buffer, offset, length)
    }

    companion object {
        @JvmField
        var cachedThreadId: Int = 0

        @JvmField
        var callCount: Int = 0

        // Refreshes the cached thread id only once every 6567653 calls.
        @JvmStatic
        fun getThreadId(): Int {
            // The first call sees count 0, so it reads the id at once; calls 1 through 6567652
            // return the cached value, and call 6567653 reads it again. The cached id belongs to
            // whichever thread made the refreshing call, not necessarily the caller.
            val count = callCount
            val i = count % 6567653
            // callCount is a plain field, so concurrent callers can lose increments.
            callCount = count + 1
            if (i != 0) {
                return cachedThreadId
            }
            cachedThreadId = android.os.Process.myTid()
            return cachedThreadId
        }
    }
}
