package com.zenmebex.internal

/** Kind of a captured media file: a single file, or a set of shots packed together. */
enum class MediaType {
    DEFAULT,
    SHOT_SET
}
