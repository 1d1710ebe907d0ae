package outline

/** The shared tails of the generated toString() and hashCode() methods. */
object StringOutlines {
    /** Appends [value] and [close] to [builder] and returns its text. */
    @JvmStatic
    fun appendAndClose(builder: StringBuilder, value: Any?, close: Char): String =
        builder.append(value).append(close).toString()

    /** Appends the number [value] and [close] to [builder] and returns its text. */
    @JvmStatic
    fun appendIntAndClose(builder: StringBuilder, value: Int, close: Char): String =
        builder.append(value).append(close).toString()

    /** One step of a field-by-field hash: adds [value]'s hash to [acc] and multiplies by [factor]. */
    @JvmStatic
    fun hashStep(value: Int, acc: Int, factor: Int): Int = (acc + value.hashCode()) * factor
}
