package com.welnevia.listener;

/**
 * Completion callback of the SDK steps (advert init, agreement accepted).
 */
public interface WelneViaListener<T> {
    void onComplete(T result);
}
