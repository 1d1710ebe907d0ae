package com.zenmebex.internal

/** One media of a capture's map of media by name (MediaFlows, MapEmitter). */
class MediaEntry
