// Stand-in for MediaPipe Tasks (com.google.mediapipe:tasks-vision): how a vision task is fed.
package com.google.mediapipe.tasks.vision.core;

public enum RunningMode {
    IMAGE,
    LIVE_STREAM
}
