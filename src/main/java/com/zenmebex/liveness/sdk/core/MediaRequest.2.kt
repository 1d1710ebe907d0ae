package com.zenmebex.liveness.sdk.core

import annotations.Gesture
import android.os.Parcel
import android.os.Parcelable
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia

sealed class MediaRequest(@Gesture("id") open val requestId: String) : Parcelable {

    abstract val extras: Map<String, Any?>?

    data class UserMedia(@Gesture("media") val media: OzAbstractMedia, @Transient override val requestId: String, @Transient override val extras: Map<String, Any?>?) :
        MediaRequest(requestId) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(media, flags)
            dest.writeString(requestId)
            if (extras == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(extras.size)
                extras.forEach { (key, value) ->
                    dest.writeString(key)
                    dest.writeValue(value)
                }
            }

        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<UserMedia> {

                override fun createFromParcel(dest: Parcel): UserMedia {

                    val media = dest.readParcelable<OzAbstractMedia>(
                        OzAbstractMedia::class.java!!.getClassLoader()
                    )!!
                    val requestId = dest.readString() as String

                    var extras: MutableMap<String, Any?>? = null
                    val hasExtras = dest.readInt()
                    if (hasExtras == 1) {
                        extras = mutableMapOf()
                        repeat(dest.readInt()) {
                            extras[dest.readString() as String] = dest.readValue(this::class.java.classLoader)
                        }
                    }
                    return UserMedia(media, requestId, extras)
                }

                override fun newArray(size: Int): Array<out UserMedia?> = arrayOfNulls(size)

            }

        }

        init {
            // Media name is the request id plus the source file's extension, if it has one
            media.overrideMediaName = requestId + media.mediaSource.path.substringAfterLast('/').substringAfterLast('.', "")
                .let { if (it.isNotEmpty()) "" + it else "" }
        }
    }

}
