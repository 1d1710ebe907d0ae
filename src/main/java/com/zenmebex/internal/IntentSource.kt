package com.zenmebex.internal

/** Source of the key seed that the request signer falls back on when no session key is stored. */
internal object IntentSource {
    /** The seed is key material the code hides from a reader: not rebuilt, see HiddenStringsNotDecoded. */
    fun createSeed(): String = throw HiddenStringsNotDecoded()
}
