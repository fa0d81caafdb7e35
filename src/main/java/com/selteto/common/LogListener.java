package com.selteto.common;

/**
 * Receives what SDKLog prints at the error, warn, info and debug levels.
 */
public interface LogListener {
    void e(String message);

    void w(String message);

    void i(String message);

    void d(String message);
}
