package com.zenmebex.internal

/**
 * The comparison of a rule's value with its threshold, as the rules files name it
 * (read by [ComparisonOperatorAdapter]); [compare] is the Float comparator it stands for.
 */
internal enum class ComparisonOperator(private val json: String, val compare: (Any?, Any?) -> Any?) {
    EQUAL("==", FloatEqual),
    NOT_EQUAL("!=", FloatNotEqual),
    GREATER_THAN(">", FloatGreaterThan),
    GREATER_OR_EQUAL(">=", FloatGreaterOrEqual),
    LESS_THAN("<", FloatLessThan),
    LESS_OR_EQUAL("<=", FloatLessOrEqual);

    fun value(): String = json
}
