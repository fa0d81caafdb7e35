// Stand-in for MediaPipe Tasks (com.google.mediapipe:tasks-core): model and delegate options.
package com.google.mediapipe.tasks.core;

public final class BaseOptions {
    private BaseOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The stand-in's model is built in, and it runs where it is called. */
    public static final class Builder {
        public Builder setModelAssetPath(String path) {
            return this;
        }

        public Builder setDelegate(Delegate delegate) {
            return this;
        }

        public BaseOptions build() {
            return new BaseOptions();
        }
    }
}
