package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.model.OzAction

// The frame data of an action's capture that FolderIdCoroutine checks: the action, its rules and the
// check's result, with whether the check is done. Its action is reached only through hidden routing.
class FrameDataHolder {
    var action: OzAction? = null
    var rules: ActionRules? = null
    var result: Pair<OzAction, ActionRules>? = null
    var completed = false

    fun applyResult(action: OzAction) {
        this.action = action
    }

    fun complete() {
        completed = true
    }

    companion object {
        @JvmStatic
        fun setRules(holder: FrameDataHolder, rules: ActionRules) {
            holder.rules = rules
        }

        @JvmStatic
        fun setResult(holder: FrameDataHolder, result: Pair<OzAction, ActionRules>) {
            holder.result = result
        }

        // Routes an obfuscated accessor call by its keys: routing math of the hidden-string machinery, not rebuilt.
        @JvmStatic
        fun dispatch(route: Int, args: Array<Any?>, first: Int, key: Int, second: Int, low: Int, high: Int): Any? =
            throw HiddenStringsNotDecoded()
    }
}
