package com.zenmebex.internal

import android.content.Context
import com.zenmebex.liveness.sdk.core.model.OzAction

/**
 * The liveness rules of the action that a capture session runs, read by [RulesManager] (unpacked
 * from the bundled archive when they are not yet in app storage); a session without an action has none.
 */
internal class SessionRules(context: Context, action: OzAction?) {
    val rules: ActionRules? = action?.let { RulesManager.loadActionRules(context, it) }
}
