// Stand-in for CameraX (androidx.camera:camera-core): passes camera frames to the surface
// provider of a PreviewView.
package androidx.camera.core;

import java.nio.ByteBuffer;

public final class Preview extends UseCase {

    /** Receives the frames to show (the stand-in's form of a surface request). */
    public interface SurfaceProvider {
        void onFrame(int width, int height, ByteBuffer rgba);
    }

    private volatile SurfaceProvider surfaceProvider;

    private Preview(Builder builder) {
        targetRotation = builder.targetRotation;
    }

    public void setSurfaceProvider(SurfaceProvider provider) {
        surfaceProvider = provider;
    }

    @Override
    public void onFrame(int width, int height, ByteBuffer rgba, long timestampNs) {
        SurfaceProvider provider = surfaceProvider;
        if (provider != null) {
            provider.onFrame(width, height, rgba.asReadOnlyBuffer());
        }
    }

    public static final class Builder {
        private int targetRotation;

        /** Frames come in the camera's one size, whatever ratio is asked. */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public Preview build() {
            return new Preview(this);
        }
    }
}
