// Stand-in for CameraX (androidx.camera:camera-core): base of Preview and ImageAnalysis.
package androidx.camera.core;

import java.nio.ByteBuffer;

public abstract class UseCase {
    int targetRotation;

    public int getTargetRotation() {
        return targetRotation;
    }

    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }

    /** Called by the camera device stand-in with one RGBA_8888 frame. */
    public abstract void onFrame(int width, int height, ByteBuffer rgba, long timestampNs);
}
