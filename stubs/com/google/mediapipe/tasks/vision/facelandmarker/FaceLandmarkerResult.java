// Stand-in for MediaPipe Tasks (com.google.mediapipe:tasks-vision): the face landmarker's output.
package com.google.mediapipe.tasks.vision.facelandmarker;

import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;
import java.util.List;
import java.util.Optional;

/**
 * Unlike MediaPipe's result, this one has no timestamp and no facial transformation matrices.
 */
public final class FaceLandmarkerResult {
    private final List<List<NormalizedLandmark>> faceLandmarks;
    private final Optional<List<List<Category>>> faceBlendshapes;

    private FaceLandmarkerResult(List<List<NormalizedLandmark>> faceLandmarks,
                                 Optional<List<List<Category>>> faceBlendshapes) {
        this.faceLandmarks = faceLandmarks;
        this.faceBlendshapes = faceBlendshapes;
    }

    public static FaceLandmarkerResult create(List<List<NormalizedLandmark>> faceLandmarks,
                                              Optional<List<List<Category>>> faceBlendshapes) {
        return new FaceLandmarkerResult(faceLandmarks, faceBlendshapes);
    }

    public List<List<NormalizedLandmark>> faceLandmarks() {
        return faceLandmarks;
    }

    public Optional<List<List<Category>>> faceBlendshapes() {
        return faceBlendshapes;
    }
}
