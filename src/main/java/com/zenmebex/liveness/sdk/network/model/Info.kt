package com.zenmebex.liveness.sdk.network.model

import com.google.gson.JsonObject

/** The file's metadata as the server sends it (Media.info); nothing reads single fields of it. */
typealias Info = JsonObject
