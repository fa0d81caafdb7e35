// Stand-in for the Unity engine's player (unity-classes.jar from the Unity editor, not on any
// registry). It is a plain view in the activity's unity_content and prints each message sent to a
// Unity game object as "unity> OBJECT.METHOD MESSAGE"; the messages are also kept for tests.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** Every message sent to Unity, as "OBJECT.METHOD MESSAGE", oldest first. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x20, 0x30, 0x48));
    }

    /** The engine pauses, resumes and ends with the activity; this stand-in has nothing to run. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + "." + methodName + " " + message;
        messages.add(line);
        System.out.println("unity> " + line);
    }
}
