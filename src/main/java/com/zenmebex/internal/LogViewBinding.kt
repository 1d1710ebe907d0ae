package com.zenmebex.internal

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/** View binding of layout/log_view, the journal screen. */
class LogViewBinding private constructor(
    private val rootView: LinearLayout,
    val scrollView: ScrollView,
    val logText: TextView,
    val clearButton: Button
) {
    fun root(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LogViewBinding {
            val root = inflater.inflate(R.layout.log_view, null, false) as LinearLayout
            return LogViewBinding(
                root,
                root.findViewById<ScrollView>(R.id.scrollView)!!,
                root.findViewById<TextView>(R.id.logText)!!,
                root.findViewById<Button>(R.id.clearButton)!!
            )
        }
    }
}
