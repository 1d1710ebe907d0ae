package com.zenmebex.internal

import android.os.Parcel
import android.os.Parcelable
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * The content of one captured media item: a file on disk or named bytes held in memory.
 * [path] is the file's absolute path, or the name of the bytes in memory.
 */
class MediaSource private constructor(
    val storage: Storage,
    val path: String,
    private val bytes: ByteArray?,
) : Parcelable {

    enum class Storage { MEMORY, FILE }

    val filePath: String
        get() = path

    val originalName: String
        get() = path.substringAfterLast('/')

    /** The folder that holds the file; null for bytes in memory. */
    val folderMeta: String?
        get() = if (storage == Storage.FILE) File(path).parent else null

    fun getSourcePath(): String = path

    /** The path on this device, or null when the content is only in memory. */
    fun getLocalPath(): String? = if (storage == Storage.FILE) path else null

    fun getData(): ByteArray? = when (storage) {
        Storage.MEMORY -> bytes
        Storage.FILE -> File(path).takeIf { it.isFile }?.readBytes()
    }

    fun openInputStream(): InputStream = when (storage) {
        Storage.MEMORY -> ByteArrayInputStream(bytes)
        Storage.FILE -> FileInputStream(path)
    }

    /** True when there is content to send. */
    fun isValid(): Boolean = when (storage) {
        Storage.MEMORY -> bytes != null && bytes.isNotEmpty()
        Storage.FILE -> File(path).let { it.isFile && it.length() > 0L }
    }

    /** Frees the content once it is no longer needed: the file is deleted. */
    fun release() {
        if (storage == Storage.FILE) {
            File(path).delete()
        }
    }

    override fun equals(other: Any?): Boolean =
        other is MediaSource && storage == other.storage && path == other.path &&
            (bytes === other.bytes || (bytes != null && other.bytes != null && bytes.contentEquals(other.bytes)))

    override fun hashCode(): Int = 31 * (31 * storage.hashCode() + path.hashCode()) + (bytes?.contentHashCode() ?: 0)

    override fun toString(): String = "MediaSource(storage=$storage, path=$path)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(storage.name)
        dest.writeString(path)
        dest.writeByteArray(bytes)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaSource> = object : Parcelable.Creator<MediaSource> {
            override fun createFromParcel(parcel: Parcel): MediaSource =
                MediaSource(Storage.valueOf(parcel.readString()!!), parcel.readString()!!, parcel.createByteArray())

            override fun newArray(size: Int): Array<MediaSource?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun fromFile(file: File): MediaSource = MediaSource(Storage.FILE, file.absolutePath, null)

        @JvmStatic
        fun fromBytes(name: String, bytes: ByteArray): MediaSource = MediaSource(Storage.MEMORY, name, bytes)

        /**
         * The outlined calls on a source: the fixed codes of a call sum to 1 for the check of its
         * content (answers a Boolean) and to 0 for its release; the other arguments are call noise.
         */
        @JvmStatic
        fun dispatch(
            code: Int,
            noiseFirst: Int,
            noiseSecond: Int,
            codeCheck: Int,
            noiseThird: Int,
            args: Array<out Any?>,
            noiseFourth: Int,
        ): Any? {
            val source = args[0] as MediaSource
            return when (code + codeCheck) {
                1 -> source.isValid()
                0 -> source.release()
                else -> throw IllegalArgumentException("unknown media source call")
            }
        }
    }
}
