package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.Qx7K
import java.nio.ByteBuffer

/**
 * The SDK's native buffer store behind [BufferApiImpl]: each call goes to its native method of [Qx7K]
 * (matched by kind, and within a kind by the declaration order of [BufferChannel]). Qx7K's library
 * name is hidden, so its loading ends there; [dispatch] is the hidden routing, not rebuilt.
 */
internal object BufferStore {
    @JvmStatic
    fun getContainer(): String = Qx7K.sB6i()

    @JvmStatic
    fun findBuffer(index: Int): ByteBuffer = Qx7K.pS5a(index)

    @JvmStatic
    fun outputBufferFor(index: Int): ByteBuffer = Qx7K.pS5b(index)

    @JvmStatic
    fun inputBufferFor(index: Int): ByteBuffer = Qx7K.pS5c(index)

    @JvmStatic
    fun sharedBufferFor(index: Int): ByteBuffer = Qx7K.pS5d(index)

    @JvmStatic
    fun processByteArray(bytes: ByteArray): ByteArray? = Qx7K.rA9o(bytes)

    @JvmStatic
    fun readIntoBuffer(index: Int, buffer: ByteBuffer, offset: Int, length: Int): Int =
        Qx7K.hD8c(index, buffer, offset, length)

    @JvmStatic
    fun fillFromBuffer(index: Int, buffer: ByteBuffer, offset: Int, length: Int): Int =
        Qx7K.nY6q(index, buffer, offset, length)

    @JvmStatic
    fun writeFromBuffer(index: Int, buffer: ByteBuffer, offset: Int, length: Int): Int =
        Qx7K.jL3w(index, buffer, offset, length)

    @JvmStatic
    fun copyIntoBuffer(index: Int, buffer: ByteBuffer, offset: Int, length: Int): Int =
        Qx7K.gK5e(index, buffer, offset, length)

    @JvmStatic
    fun dispatch(keyA: Int, keyB: Int, route: Int, keyC: Int, routeHigh: Int, keyD: Int, args: Array<Any?>): Any? =
        throw HiddenStringsNotDecoded()
}
