package com.zenmebex.internal

import android.content.Context
import com.zenmebex.liveness.sdk.core.model.OzAction

// Checks an action against its liveness rules: the action with the rules that RulesManager loads for it.
object Validator {
    fun validate(context: Context, action: OzAction): Pair<OzAction, ActionRules> =
        Pair(action, RulesManager.loadActionRules(context, action))
}
