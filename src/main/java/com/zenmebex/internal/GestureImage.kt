package com.zenmebex.internal

import com.google.gson.annotations.SerializedName

/** One image of a gesture's hint (GestureImageSet: the start, reset and gesture images): its file's path. */
data class GestureImage(@SerializedName("path") val path: String)
