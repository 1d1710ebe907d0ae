package com.zenmebex.internal

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * One rule of an action's rules file ("rules" of [ActionRules]): a named value compared with
 * [value] by [operator]. A rule that the file only names is read from its own file (RulesManager).
 */
data class Rule internal constructor(
    @SerializedName("name") val name: String? = null,
    @SerializedName("operator")
    @JsonAdapter(ComparisonOperatorAdapter::class)
    internal val operator: ComparisonOperator? = null,
    @SerializedName("value") val value: Float? = null,
)
