package com.zenmebex.liveness.sdk.customization

/**
 * A colour given as a hex string [key] (for example "#FF0000" or "#80FF0000").
 */
data class CertificateMatcher(val key: String) : ErrorType()
