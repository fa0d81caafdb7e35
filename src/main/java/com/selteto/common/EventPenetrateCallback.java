package com.selteto.common;

/**
 * Handed to a channel SDK at init, so events the channel raises can reach the game.
 */
public interface EventPenetrateCallback {
}
