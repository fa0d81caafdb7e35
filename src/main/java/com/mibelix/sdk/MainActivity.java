package com.mibelix.sdk;

import android.os.Bundle;

/**
 * Adds nothing; onCreate only forwards to com.mibelix.game.MainActivity, which stores activity.
 */
public class MainActivity extends  com.mibelix.game.MainActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
