package com.zenmebex.liveness.sdk.core

import android.os.Parcelable
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import serialization.JsonField
import java.nio.ByteBuffer
import java.nio.charset.Charset

abstract class MediaRequest : Parcelable {

    class UserMedia(
        @field:JsonField("media")
        private val media: OzAbstractMedia?
    ) : MediaRequest() {

        class AnalysisRequest : Parcelable.Creator<Any?> {

            companion object {
                @JvmField
                val KEY_STATE: Int

                @JvmField
                val KEY_BUFFER: ByteArray?

                @JvmField
                var STATE_COUNT_A: Int

                @JvmField
                var STATE_COUNT_B: Int

                @JvmField
                var countB: Int

                @JvmField
                var initKeystream: Int

                @JvmField
                val KEYSTREAM_COUNT: CharArray

                @JvmField
                val DEFAULT_BUFFER_SIZE: Long

                // Lookup tables, filled once when the class is loaded.
                init {
                    KEY_STATE = 0
                    KEY_BUFFER = null
                    initDataBytes()
                    STATE_COUNT_A = 0
                    STATE_COUNT_B = 1
                    initKeyBytes()
                    countB = 0
                    initKeystream = 1
                    val chars = CharArray(2156)
                    ByteBuffer.wrap("".toByteArray(Charset.forName("ISO-8859-1")))
                        .asCharBuffer().get(chars, 0, 2156)
                    KEYSTREAM_COUNT = chars
                    DEFAULT_BUFFER_SIZE = 2635282533999219564L
                }
            }
        }
    }
}
