package com.zenmebex.internal

import java.nio.ByteBuffer

import com.zenmebex.internal.DispatchKeys as b_2
import com.zenmebex.internal.BufferChannel as BufferApi

class BufferApiImpl : BufferApi {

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
        val a = b_2.next()
        val a1 = b_2.next()
        val a2 = b_2.next()
        BufferStore.dispatch(b_2.next(), a, 1941403821, a1, -1941403815, a2, arrayOfNulls<Any>(0))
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

    override fun getPackage(bytes: ByteArray?): ByteArray {
        if (bytes != null) {
            val processed = BufferStore.processByteArray(bytes)
            if (processed != null) {
                return processed
            }
        }
        val a = b_2.next()
        val a1 = b_2.next()
        val a2 = b_2.next()
        return BufferStore.dispatch(b_2.next(), a, 899404634, a1, -899404631, a2, arrayOfNulls<Any>(0)) as ByteArray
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
            val count = callCount
            val i = count % 6567653
            callCount = count + 1
            if (i != 0) {
                return cachedThreadId
            }
            cachedThreadId = android.os.Process.myTid()
            return cachedThreadId
        }
    }
}
