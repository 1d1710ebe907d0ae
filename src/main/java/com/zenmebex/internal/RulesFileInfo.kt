package com.zenmebex.internal

import com.google.gson.annotations.SerializedName

/** One entry of the rules index that RulesManager.loadRulesIndex reads: the version of a rules file. */
data class RulesFileInfo(@SerializedName("version") val version: String? = null)
