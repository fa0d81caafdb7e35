// Stand-in for MediaPipe Tasks (com.google.mediapipe:tasks-vision), whose tasks run native code
// that the JVM host cannot load: an image handed to a task.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public class MPImage {
    final Bitmap bitmap;

    MPImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
