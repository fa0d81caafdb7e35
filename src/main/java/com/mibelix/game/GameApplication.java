package com.mibelix.game;

import com.welnevia.WelneViaApplication;

/**
 * The game's Application: the SDK's WelneViaApplication does the start-up work.
 */
public class GameApplication extends WelneViaApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
