// Stand-in for CameraX (androidx.camera:camera-core): hands camera frames to an analyzer on its
// executor, keeping only the latest frame while the analyzer still holds the previous one.
package androidx.camera.core;

import android.graphics.PixelFormat;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int OUTPUT_IMAGE_FORMAT_RGBA_8888 = 2;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private final int backpressureStrategy;
    private Executor executor;
    private Analyzer analyzer;
    private final AtomicBoolean imageOpen = new AtomicBoolean(false);

    private ImageAnalysis(Builder builder) {
        targetRotation = builder.targetRotation;
        backpressureStrategy = builder.backpressureStrategy;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    public void onFrame(int width, int height, ByteBuffer rgba, long timestampNs) {
        Executor ex = executor;
        Analyzer an = analyzer;
        if (ex == null || an == null) return;
        // Under KEEP_ONLY_LATEST, a frame that arrives while the analyzer still holds the previous
        // image is dropped outright. CameraX instead keeps the newest such frame and delivers it
        // once the previous one is closed. Any other strategy value here sends every frame, with
        // no limit on how many images are open at once.
        if (backpressureStrategy == STRATEGY_KEEP_ONLY_LATEST && !imageOpen.compareAndSet(false, true)) {
            return;
        }
        ImageProxy image = new FrameImage(width, height, rgba, timestampNs, targetRotation);
        try {
            ex.execute(() -> an.analyze(image));
        } catch (RejectedExecutionException e) {
            imageOpen.set(false);
        }
    }

    private final class FrameImage implements ImageProxy {
        private final int width;
        private final int height;
        private final ByteBuffer buffer;
        private final long timestamp;
        private final int rotation;
        private boolean closed;

        FrameImage(int width, int height, ByteBuffer buffer, long timestamp, int rotation) {
            this.width = width;
            this.height = height;
            this.buffer = buffer;
            this.timestamp = timestamp;
            this.rotation = rotation;
        }

        @Override
        public synchronized void close() {
            if (!closed) {
                closed = true;
                imageOpen.set(false);
            }
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getFormat() {
            // Always RGBA_8888, whatever output format was set, while CameraX gives YUV_420_888
            // when no format is set.
            return PixelFormat.RGBA_8888;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return new PlaneProxy[]{new PlaneProxy() {
                @Override
                public int getRowStride() {
                    return width * 4;
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    buffer.rewind();
                    return buffer;
                }
            }};
        }

        @Override
        public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override
                public int getRotationDegrees() {
                    // The stand-in sensor is mounted upright relative to the display rotation.
                    return 0;
                }

                @Override
                public long getTimestamp() {
                    return timestamp;
                }
            };
        }
    }

    public static final class Builder {
        private int targetRotation;
        private int backpressureStrategy = STRATEGY_KEEP_ONLY_LATEST;

        /** Frames come in the camera's one size, whatever ratio is asked. */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            backpressureStrategy = strategy;
            return this;
        }

        /** Frames are RGBA_8888, the format the app asks for. */
        public Builder setOutputImageFormat(int format) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(this);
        }
    }
}
