package com.zenmebex.internal

/** Where the journal's events go, as the rules' journal mode names it. */
enum class JournalMode(val value: String) {
    /** Kept in the local journal and sent over the events connection. */
    DEFAULT("default"),
    /** Kept in the local journal only. */
    LOCAL("local"),
    /** Not kept. */
    OFF("off");

    companion object {
        @JvmStatic
        fun fromValue(value: Any?): JournalMode? =
            entries.firstOrNull { it.value.equals(value?.toString(), ignoreCase = true) }
    }
}
