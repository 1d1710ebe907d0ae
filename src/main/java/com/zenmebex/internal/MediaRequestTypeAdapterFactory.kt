/*
 * Gives Gson a MediaRequestTypeAdapter for values declared as MediaRequest and wires it to the
 * adapters Gson already has for the two subtypes.
 */
package com.zenmebex.internal

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.zenmebex.liveness.sdk.core.MediaRequest

class MediaRequestTypeAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // The match is on the exact raw class, so requests for the subtypes fall through to Gson's
        // usual adapters. This keeps the getAdapter calls below from getting this factory's
        // adapter back.
        if (type.rawType != MediaRequest::class.java) return null

        val actionMediaAdapter: TypeAdapter<MediaRequest.ActionMediaRequest> =
            gson.getAdapter(TypeToken.get(MediaRequest.ActionMediaRequest::class.java))
        val userMediaAdapter: TypeAdapter<MediaRequest.UserMedia> =
            gson.getAdapter(TypeToken.get(MediaRequest.UserMedia::class.java))

        // The cast is unchecked but holds, because T can only be MediaRequest once the check above
        // has passed.
        @Suppress("UNCHECKED_CAST")
        return MediaRequestTypeAdapter(actionMediaAdapter, userMediaAdapter) as TypeAdapter<T>
    }
}
