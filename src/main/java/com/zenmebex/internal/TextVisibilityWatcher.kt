/*
 * Shows the action view only while the watched text is non-empty. Separately, it exposes a static,
 * call-counted cache of the runtime's maximum heap size.
 */
package com.zenmebex.internal

import android.text.Editable
import android.text.TextWatcher
import android.view.View

class TextVisibilityWatcher(
    private val views: InputViews
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        views.actionView.apply {
            // Null and empty text both give GONE. Any other text makes the action view VISIBLE.
            visibility = when (s?.isEmpty() != false) {
                true -> View.GONE
                false -> View.VISIBLE
            }
        }
    }

    /**
     * Only the final text matters, so the before and during callbacks do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    companion object {
        @JvmField
        var callCount: Int = 0

        @JvmField
        var cachedMaxMemory: Int = 0

        // Refreshes the cached heap limit once every 6993304 calls.
        @JvmStatic
        fun maxMemory(): Int {
            val count = callCount
            // The first call sees count 0 and refreshes. The next 6993303 calls return the cached
            // value, and call 6993305 refreshes again.
            val remainder = count % 6993304
            callCount = count + 1
            if (remainder != 0) {
                return cachedMaxMemory
            }
            // Converting the Long heap limit to Int with toInt truncates any value above
            // Int.MAX_VALUE.
            cachedMaxMemory = Runtime.getRuntime().maxMemory().toInt()
            return cachedMaxMemory
        }
    }
}
