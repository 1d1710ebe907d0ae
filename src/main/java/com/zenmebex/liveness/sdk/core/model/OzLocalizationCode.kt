package com.zenmebex.liveness.sdk.core.model

import java.util.Locale

/** Languages of the SDK's texts: those that src/main/res holds strings for. */
enum class OzLocalizationCode(private val languageTag: String) {
    EN("en");

    fun getLocale(): Locale = Locale.forLanguageTag(languageTag)
}
