// Stand-in for MediaPipe Tasks' face landmarker (com.google.mediapipe:tasks-vision) and its face
// model (face_landmarker.task), which need native code that the JVM host cannot load. The stand-in
// model finds the largest lit region of the frame (a face lit against a darker background), takes
// its bounding oval as the face and lays the 478 mesh points over that oval; the 52 blendshape
// scores follow from the oval's shape (a taller face opens the jaw). A frame with no lit region
// gives a result without faces.
package com.google.mediapipe.tasks.vision.facelandmarker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import com.google.mediapipe.framework.image.BitmapExtractor;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.core.ErrorListener;
import com.google.mediapipe.tasks.core.OutputHandler;
import com.google.mediapipe.tasks.vision.core.RunningMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Checks its options, then turns each frame given to detectAsync into one result for the result
 * listener. Unlike MediaPipe, the listener check runs here rather than in the options' build(), a
 * listener given in image mode is accepted, and there is no detect method for image mode.
 */
public final class FaceLandmarker implements AutoCloseable {
    private static final int MESH_POINTS = 478;
    private static final String[] BLENDSHAPES = {
            "_neutral", "browDownLeft", "browDownRight", "browInnerUp", "browOuterUpLeft",
            "browOuterUpRight", "cheekPuff", "cheekSquintLeft", "cheekSquintRight", "eyeBlinkLeft",
            "eyeBlinkRight", "eyeLookDownLeft", "eyeLookDownRight", "eyeLookInLeft", "eyeLookInRight",
            "eyeLookOutLeft", "eyeLookOutRight", "eyeLookUpLeft", "eyeLookUpRight", "eyeSquintLeft",
            "eyeSquintRight", "eyeWideLeft", "eyeWideRight", "jawForward", "jawLeft", "jawOpen",
            "jawRight", "mouthClose", "mouthDimpleLeft", "mouthDimpleRight", "mouthFrownLeft",
            "mouthFrownRight", "mouthFunnel", "mouthLeft", "mouthLowerDownLeft", "mouthLowerDownRight",
            "mouthPressLeft", "mouthPressRight", "mouthPucker", "mouthRight", "mouthRollLower",
            "mouthRollUpper", "mouthShrugLower", "mouthShrugUpper", "mouthSmileLeft", "mouthSmileRight",
            "mouthStretchLeft", "mouthStretchRight", "mouthUpperUpLeft", "mouthUpperUpRight",
            "noseSneerLeft", "noseSneerRight"};

    private final FaceLandmarkerOptions options;
    private long lastTimestampMs = Long.MIN_VALUE;
    private boolean closed;

    private FaceLandmarker(FaceLandmarkerOptions options) {
        this.options = options;
    }

    public static FaceLandmarker createFromOptions(Context context, FaceLandmarkerOptions options) {
        if (options.runningMode == RunningMode.LIVE_STREAM && options.resultListener == null) {
            throw new IllegalArgumentException("The face landmarker is in the live stream mode, a user-defined result listener must be provided in FaceLandmarkerOptions.");
        }
        return new FaceLandmarker(options);
    }

    public void detectAsync(MPImage image, long timestampMs) {
        if (options.runningMode != RunningMode.LIVE_STREAM) {
            throw new IllegalArgumentException("Task is not initialized with the live stream mode.");
        }
        if (closed) {
            throw new IllegalStateException("The face landmarker has been closed.");
        }
        if (timestampMs <= lastTimestampMs) {
            RuntimeException e = new IllegalArgumentException("Input timestamp must be monotonically increasing.");
            if (options.errorListener != null) options.errorListener.onError(e);
            return;
        }
        lastTimestampMs = timestampMs;
        FaceLandmarkerResult result;
        try {
            result = detect(BitmapExtractor.extract(image));
        } catch (RuntimeException e) {
            if (options.errorListener != null) options.errorListener.onError(e);
            return;
        }
        // The listener runs on the caller's thread before detectAsync returns, whereas MediaPipe
        // delivers results from its own thread.
        options.resultListener.run(result, image);
    }

    private FaceLandmarkerResult detect(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        long lit = 0;
        int minX = w, minY = h, maxX = -1, maxY = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                int luma = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (luma > 128) {
                    lit++;
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }
        List<List<NormalizedLandmark>> faces = new ArrayList<>();
        List<List<Category>> blendshapes = new ArrayList<>();
        // The lit share of the face's bounding box stands for the detection confidence.
        double boxArea = (double) (maxX - minX + 1) * (maxY - minY + 1);
        double confidence = maxX < 0 ? 0 : lit / boxArea;
        // A frame yields at most one face whatever numFaces asks for, where MediaPipe reports up
        // to numFaces faces.
        if (maxX >= 0 && lit >= (long) w * h / 100 && confidence >= options.minFaceDetectionConfidence
                && options.numFaces > 0) {
            double cx = (minX + maxX) / 2.0;
            double cy = (minY + maxY) / 2.0;
            double rx = (maxX - minX) / 2.0;
            double ry = (maxY - minY) / 2.0;
            List<NormalizedLandmark> mesh = new ArrayList<>(MESH_POINTS);
            for (int i = 0; i < MESH_POINTS; i++) {
                double r = Math.sqrt((i + 0.5) / MESH_POINTS);
                double a = i * 2.399963229728653;
                float x = (float) ((cx + rx * r * Math.cos(a)) / w);
                float y = (float) ((cy + ry * r * Math.sin(a)) / h);
                float z = (float) (-0.1 * (1 - r * r) * rx / w);
                mesh.add(NormalizedLandmark.create(x, y, z));
            }
            faces.add(Collections.unmodifiableList(mesh));
            if (options.outputFaceBlendshapes) {
                float jawOpen = (float) Math.max(0, Math.min(1, ry / Math.max(rx, 1) - 1.2));
                List<Category> scores = new ArrayList<>(BLENDSHAPES.length);
                // The names only choose which slot gets a score; unlike MediaPipe's blendshape
                // categories, each Category made here has no name or index.
                for (int i = 0; i < BLENDSHAPES.length; i++) {
                    float score = 0f;
                    if ("jawOpen".equals(BLENDSHAPES[i])) score = jawOpen;
                    if ("_neutral".equals(BLENDSHAPES[i])) score = 1f - jawOpen;
                    scores.add(Category.create(score));
                }
                blendshapes.add(Collections.unmodifiableList(scores));
            }
        }
        return FaceLandmarkerResult.create(faces,
                options.outputFaceBlendshapes ? Optional.of(blendshapes) : Optional.empty());
    }

    @Override
    public void close() {
        closed = true;
    }

    public static final class FaceLandmarkerOptions {
        final RunningMode runningMode;
        final float minFaceDetectionConfidence;
        final int numFaces;
        final boolean outputFaceBlendshapes;
        final OutputHandler.ResultListener<FaceLandmarkerResult, MPImage> resultListener;
        final ErrorListener errorListener;

        private FaceLandmarkerOptions(Builder b) {
            runningMode = b.runningMode;
            minFaceDetectionConfidence = b.minFaceDetectionConfidence;
            numFaces = b.numFaces;
            outputFaceBlendshapes = b.outputFaceBlendshapes;
            resultListener = b.resultListener;
            errorListener = b.errorListener;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private RunningMode runningMode = RunningMode.IMAGE;
            private float minFaceDetectionConfidence = 0.5f;
            private int numFaces = 1;
            private boolean outputFaceBlendshapes;
            private OutputHandler.ResultListener<FaceLandmarkerResult, MPImage> resultListener;
            private ErrorListener errorListener;

            /** The stand-in's model is built in (see BaseOptions). */
            public Builder setBaseOptions(BaseOptions baseOptions) {
                return this;
            }

            public Builder setRunningMode(RunningMode runningMode) {
                this.runningMode = runningMode;
                return this;
            }

            public Builder setMinFaceDetectionConfidence(Float value) {
                minFaceDetectionConfidence = value;
                return this;
            }

            /** Each frame is detected afresh (no tracking), so only the detection threshold applies. */
            public Builder setMinTrackingConfidence(Float value) {
                return this;
            }

            /**
             * The value is dropped, unlike MediaPipe, which uses it as the minimum face-presence
             * score.
             */
            public Builder setMinFacePresenceConfidence(Float value) {
                return this;
            }

            public Builder setNumFaces(Integer value) {
                numFaces = value;
                return this;
            }

            public Builder setOutputFaceBlendshapes(Boolean value) {
                outputFaceBlendshapes = value;
                return this;
            }

            public Builder setResultListener(OutputHandler.ResultListener<FaceLandmarkerResult, MPImage> listener) {
                resultListener = listener;
                return this;
            }

            public Builder setErrorListener(ErrorListener listener) {
                errorListener = listener;
                return this;
            }

            public FaceLandmarkerOptions build() {
                return new FaceLandmarkerOptions(this);
            }
        }
    }
}
