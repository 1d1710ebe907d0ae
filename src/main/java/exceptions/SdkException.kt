package exceptions

import app.decode.ApiException

/** An SDK error with its error [code]: the API error of a request that the SDK itself refuses. */
class SdkException(message: String?, cause: Throwable?, apiErrorCode: Int?, val code: Int) :
    ApiException(message, cause, apiErrorCode)
