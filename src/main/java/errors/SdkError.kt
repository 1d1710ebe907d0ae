package errors

// An error of the capture that is handed to the caller's error listener: a code and its message.
open class SdkError(val code: Int, message: String?) : Exception(message)
