package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.LivenessSdk

/** Checks the flags' validation value: the lowest SDK version that the flags are meant for. */
object ConfigValidator {

    @JvmStatic
    fun verifyConfig(validation: String) {
        val required = validation.split('.').map { it.trim().toIntOrNull() ?: 0 }
        val current = LivenessSdk.version.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(required.size, current.size)) {
            val have = current.getOrElse(i) { 0 }
            val need = required.getOrElse(i) { 0 }
            if (have != need) {
                check(have > need) { "The flags need SDK version $validation, this is ${LivenessSdk.version}" }
                return
            }
        }
    }
}
