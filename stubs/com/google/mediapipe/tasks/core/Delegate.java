// Stand-in for MediaPipe Tasks (com.google.mediapipe:tasks-core): where inference runs.
package com.google.mediapipe.tasks.core;

public enum Delegate {
    CPU,
    GPU
}
