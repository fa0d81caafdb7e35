package com.renralix.gamesdk.billing;

/**
 * Told when a check for unfinished orders ends without orders to recover, with the text to show.
 */
public interface OrderQueryCallback {
    void onQueryComplete(String message);
}
