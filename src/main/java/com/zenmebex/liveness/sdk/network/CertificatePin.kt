package com.zenmebex.liveness.sdk.network

/** A pinned certificate hash with its expiry date; the same type as [SessionToken]. */
typealias CertificatePin = SessionToken
