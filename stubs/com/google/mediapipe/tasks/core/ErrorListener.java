// Stand-in for MediaPipe Tasks (com.google.mediapipe:tasks-core): receives live-stream errors.
package com.google.mediapipe.tasks.core;

public interface ErrorListener {
    void onError(RuntimeException e);
}
