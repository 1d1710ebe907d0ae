package app.camera;

import android.media.ImageReader;

public final class ImageReaderFactory {
    private ImageReaderFactory() {
        /* no-op; this class cannot be instantiated */
    }

    /**
     * Arguments go straight to ImageReader.newInstance, which rejects non-positive sizes or
     * maxImages.
     */
    public static CertificateMatcher createImageReader(final int width, final int height, final int format, final int maxImages) {
        final ImageReader reader = ImageReader.newInstance(width, height, format, maxImages);
        return new CertificateMatcher(reader);
    }
}
