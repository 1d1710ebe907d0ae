package app.decode

/**
 * An unchecked exception whose non-null message is passed straight to RuntimeException.
 */
class MessageException(override val message: String) : RuntimeException(message) {
}
