package settings

/** Codes of the flags' state; DEFAULT is the state after a validated update. */
object FlagConstants {
    const val DEFAULT: Int = 0
}
