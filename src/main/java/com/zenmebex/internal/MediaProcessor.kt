package com.zenmebex.internal

/**
 * The analysis service's processor of captured media. The code that holds one calls none of its
 * members, so it has none here.
 */
class MediaProcessor
