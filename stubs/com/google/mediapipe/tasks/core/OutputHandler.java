// Stand-in for MediaPipe Tasks (com.google.mediapipe:tasks-core): live-stream result callback type.
package com.google.mediapipe.tasks.core;

public class OutputHandler<OutputT, InputT> {
    public interface ResultListener<OutputT, InputT> {
        void run(OutputT result, InputT input);
    }
}
