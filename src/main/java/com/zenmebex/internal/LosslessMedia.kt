package com.zenmebex.internal

/** One lossless media of a capture's media sets, as LosslessFrameCollector receives them by name. */
class LosslessMedia
