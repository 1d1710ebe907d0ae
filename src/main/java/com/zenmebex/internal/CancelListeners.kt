package com.zenmebex.internal

import Q6.cancel
import Q6.n0_2
import com.zenmebex.liveness.sdk.core.CancelListener

fun cancelListener(scope: n0_2): CancelListener {
    return object : CancelListener {
        override fun cancel() {
            scope.cancel()
        }
    }
}
