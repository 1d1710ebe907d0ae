/*
 * Keeps byte arrays in one process-wide, insertion-ordered map keyed by string; putBytes replaces
 * an existing entry, getBytes yields null when absent.
 */
package com.zenmebex.internal

import java.util.LinkedHashMap

internal object BytesStore {
    private val store = LinkedHashMap<String, ByteArray>()

    @JvmStatic
    fun putBytes(
        key: String,
        data: ByteArray,
    ) {
        store[key] = data
    }

    @JvmStatic
    fun getBytes(
        key: String,
    ) = store[key]

    @JvmStatic
    fun remove(key: String) {
        store.remove(key)
    }
}
