package com.zenmebex.internal

/** How the results of an action's rules are joined (a rules file's "union_operation"), read by [JsonOptionTypeAdapter]. */
enum class JsonOption(private val json: String) {
    AND("and"),
    OR("or");

    fun jsonValue(): String = json
}
