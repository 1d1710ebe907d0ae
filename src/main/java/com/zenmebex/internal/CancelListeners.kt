package com.zenmebex.internal

import kotlinx.coroutines.cancel
import kotlinx.coroutines.CoroutineScope as n0_2
import com.zenmebex.liveness.sdk.core.CancelListener

fun cancelListener(scope: n0_2): CancelListener {
    return object : CancelListener {
        override fun cancel() {
            scope.cancel()
        }
    }
}
