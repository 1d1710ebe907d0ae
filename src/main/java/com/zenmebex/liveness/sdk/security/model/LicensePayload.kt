package com.zenmebex.liveness.sdk.security.model

/** Holds the source of the filler ints that the install-path check passes with its dispatch call. */
class LicensePayload {

    object OnlineLicense {
        private var counter = 0

        @JvmStatic
        fun stampValue(): Int = ++counter
    }
}
