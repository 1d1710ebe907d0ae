package com.zenmebex.internal

import com.google.gson.Gson
import com.zenmebex.liveness.sdk.core.model.OzAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    // A session's action rules are read by RulesManager, whose class setup routes through the hidden
    // call routing first, so in this build the read stops there.
    @Test
    fun actionRulesStopAtTheHiddenStrings() {
        val context = RuntimeEnvironment.getApplication()

        val error = assertThrows(ExceptionInInitializerError::class.java) {
            SessionRules(context, OzAction.Smile)
        }

        assertTrue(error.cause is HiddenStringsNotDecoded)
    }

    // An action's rules file: how the rules are joined, and each rule's comparison by its sign.
    @Test
    fun rulesFileReadsUnionAndComparisons() {
        val json = """{"union_operation":"or","actions":{"min":1,"max":3,"step":0.5},
            "rules":[{"name":"yaw","operator":">=","value":12.5},{"name":"pitch","operator":"!="}]}"""

        val rules = Gson().fromJson(json, ActionRules::class.java)

        assertEquals(JsonOption.OR, rules.unionOperation)
        assertEquals(ComparisonOperator.GREATER_OR_EQUAL, rules.rules[0].operator)
        assertEquals(12.5f, rules.rules[0].value)
        assertEquals(ComparisonOperator.NOT_EQUAL, rules.rules[1].operator)
    }
}
