package app.analysis

/** The kind of a media file, under the names the Dart side uses for it ("fileType"). */
enum class MediaFileType(val value: String) {
    video("video"),
    shotSet("shotSet"),
    documentPhoto("documentPhoto"),
}
