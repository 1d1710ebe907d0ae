package com.zenmebex.internal

/** Per-session state of a media item; the media classes create it and keep nothing in it yet. */
internal class MediaSessionData
