/*
 * Wraps any Throwable in an ApiException, reusing its message and passing the original as the
 * cause.
 */
package com.zenmebex.internal

import app.decode.ApiException

internal object ErrorMapper : (Throwable) -> ApiException {
    private fun toApiException(err: Throwable): ApiException {
        return ApiException(err.message, err)
    }

    override fun invoke(p1: Throwable): ApiException {
        return toApiException(p1)
    }
}
