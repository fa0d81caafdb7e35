/*
 * Stores one process-wide integer environment value; volatile so a write on one thread is seen by
 * reads on other threads.
 */
package com.nearme.game.sdk.common.config;

/**
 * Holds the current sdk environment setting.
 */
public class EnvManager {
    private static volatile int currentEnv;

    private EnvManager() {
    }

    public static int getCurrentEnv() {
        return currentEnv;
    }

    public static void setCurrentEnv(int env) {
        currentEnv = env;
    }

}
