package com.zenmebex.internal

/**
 * A kind of media set as a JSON list names it, read from its name [mediaSet] by
 * MediaSetTypeListAdapter, which drops the names it does not know. No line of the code names a
 * constant, so none is listed.
 */
enum class MediaSetType(val mediaSet: String)
