/*
 * Declares a channel with a name that hands out ByteBuffers by integer index, moves byte ranges
 * between those indexed slots and a caller's ByteBuffer, turns its content into a byte array
 * through getPackage, and offers a reset call.
 */
package com.zenmebex.internal

import java.nio.ByteBuffer

public interface BufferChannel {

    public fun name(): String

    public fun buffer(index: Int): ByteBuffer

    public fun outputBuffer(index: Int): ByteBuffer

    public fun inputBuffer(index: Int): ByteBuffer

    public fun allocate(index: Int): ByteBuffer

    /**
     * The null default is declared on the interface, so implementations inherit it and callers may
     * leave out the argument.
     */
    public fun getPackage(data: ByteArray? = null): ByteArray

    public fun reset()

    public fun readInto(
        index: Int,
        buf: ByteBuffer,
        offset: Int,
        length: Int,
    ): Int

    public fun copyFrom(
        index: Int,
        buf: ByteBuffer,
        offset: Int,
        length: Int,
    ): Int

    public fun writeFrom(
        index: Int,
        buf: ByteBuffer,
        offset: Int,
        length: Int,
    ): Int

    public fun copyInto(
        index: Int,
        buf: ByteBuffer,
        offset: Int,
        length: Int,
    ): Int
}
