package com.zenmebex.internal

/**
 * Takes the referenced rule name, the first group of a match.
 */
internal object RuleNameSelector : (MatchResult) -> String {
    private fun selectName(match: MatchResult): String = match.groupValues[1]

    override fun invoke(match: MatchResult): String = selectName(match)
}
