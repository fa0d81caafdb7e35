// Stand-in for CameraX (androidx.camera:camera-core): the handle bindToLifecycle returns.
package androidx.camera.core;

public interface Camera {
}
