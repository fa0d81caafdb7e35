/*
 * Receives an asynchronous result; onError does nothing unless an implementation overrides it.
 */
package com.selteto.common;

public interface BambooTaskCallback<T> {
    void onComplete(T result);

    default void onError(int code, String message) {
    }
}
