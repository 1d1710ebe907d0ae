package validation

/** Checks of the text values that the SDK sends. */
object TextChecks {
    /** A value with no text in it is refused. */
    @JvmStatic
    fun isRejected(value: String): Boolean = value.isBlank()
}
