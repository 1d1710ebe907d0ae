// Stand-in: the camera library's wrapper around an android.media.ImageReader, which
// ImageReaderFactory hands out; written from that caller (it only wraps the reader).
package app.camera

import android.media.ImageReader

class CertificateMatcher(private val reader: ImageReader)
