// Stand-in for MediaPipe Tasks (com.google.mediapipe:tasks-vision): reads the Bitmap of an MPImage.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public final class BitmapExtractor {
    private BitmapExtractor() {
    }

    public static Bitmap extract(MPImage image) {
        return image.bitmap;
    }
}
