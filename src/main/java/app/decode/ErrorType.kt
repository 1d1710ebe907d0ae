package app.decode

/** The kind of error a server response names, as [ApiException] reports it; nothing sets one. */
enum class ErrorType
