package com.zenmebex.internal

/**
 * A transformation of a lossless frame as a TransformationRequest names it, read from its JSON
 * [value] by FrameTypeListAdapter, which drops the names it does not know. No line of the code
 * names a constant, so none is listed.
 */
enum class LosslessFrameType(val value: String)
