/*
 * Adapts a coroutine scope to CancelListener, so calling cancel() cancels that scope and its child
 * coroutines.
 */
package com.zenmebex.internal

import kotlinx.coroutines.cancel
import kotlinx.coroutines.CoroutineScope
import com.zenmebex.liveness.sdk.core.CancelListener

fun cancelListener(scope: CoroutineScope): CancelListener {
    return object : CancelListener {
        override fun cancel() {
            scope.cancel()
        }
    }
}
