// Stand-in for MediaPipe Tasks (com.google.mediapipe:tasks-core): one scored category.
package com.google.mediapipe.tasks.components.containers;

public final class Category {
    private final float score;

    private Category(float score) {
        this.score = score;
    }

    public static Category create(float score) {
        return new Category(score);
    }

    public float score() {
        return score;
    }
}
