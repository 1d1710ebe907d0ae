/*
 * Serialises an ActionMediaRequest through GsonProvider's Gson as the MediaRequest base type, and
 * checks that its id lands under "id" and its metadata map under "mediaMeta".
 */
package com.zenmebex.liveness.sdk.core

import com.zenmebex.internal.GsonProvider
import com.zenmebex.liveness.sdk.core.model.OzAction
import org.junit.Assert.assertEquals
import org.junit.Test

class MediaRequestTest {
    @Test
    fun anActionsMediaIsSentWithItsMetadata() {
        val request = MediaRequest.ActionMediaRequest(OzAction.Smile, "media-1", mapOf("attempt" to "2"))

        val json = GsonProvider.getGson().toJsonTree(request, MediaRequest::class.java).asJsonObject

        assertEquals("media-1", json["id"].asString)
        assertEquals("2", json["mediaMeta"].asJsonObject["attempt"].asString)
    }
}
