package com.zenmebex.internal

import com.zenmebex.liveness.sdk.network.DeviceRecord

/** What the request signer reads from the SDK's stored preferences: the session key and the device record. */
internal class SignerPreferences(private val store: OzLocalizationCode) {

    fun readSessionKey(): String? = store.readSessionKey()

    fun entryFor(entry: PinEntry): DeviceRecord? = when (entry) {
        PinEntry.PRIMARY -> DeviceRecord(store.getSessionId())
    }

    companion object {
        /** Obfuscated call routing (part of the hidden-string machinery): not rebuilt. */
        @JvmStatic
        fun dispatch(a: Int, b: Int, c: Int, args: Array<Any?>, d: Int, e: Int, f: Int): Any? =
            throw HiddenStringsNotDecoded()
    }
}

internal enum class PinEntry { PRIMARY }
