/*
 * Shows the SDK journal as text with a button that clears it. onCreate inflates LogViewBinding,
 * fills logText from LivenessSdk.journal.readText(), then posts a scroll to the bottom onto the
 * main looper one millisecond later. The clear button empties the stored journal and the on-screen
 * copy.
 */
package com.zenmebex.internal

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.zenmebex.liveness.sdk.core.LivenessSdk
import androidx.appcompat.app.AppCompatActivity

public class JournalActivity:AppCompatActivity() {
    public companion object {
        @JvmStatic
        fun requestScrollToBottom(binding: LogViewBinding) {
            scrollToBottom(binding)
        }

        private fun scrollToBottom(binding: LogViewBinding) {
            // The y offset is the ScrollView's own height, not the height of its content.
            binding.scrollView.scrollTo(0, binding.scrollView.height)
        }

    }

    public override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = LogViewBinding.inflate(layoutInflater)
        setContentView(binding.root())

        binding.logText.text = LivenessSdk.journal.readText()
        // Posting defers the scroll until after the layout pass for the new text; scrolling at
        // once would use sizes measured before the text was set.
        Handler(Looper.getMainLooper()).postDelayed({
           requestScrollToBottom(binding)
        }, 1)

        binding.clearButton.setOnClickListener { onClearClicked(binding, it) }
    }
    private fun onClearClicked(binding: LogViewBinding, view: View) {
        // The stored journal is cleared first, then the displayed copy, so the screen matches what
        // is kept.
        LivenessSdk.journal.clear()
        binding.logText.text = ""
    }

    public override fun onStart() {
        super.onStart()
    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
    }
}
