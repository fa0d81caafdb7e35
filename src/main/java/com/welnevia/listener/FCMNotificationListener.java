package com.welnevia.listener;

/**
 * Handed to the advert module's notification part; nothing calls a member on it.
 */
public interface FCMNotificationListener {
}
