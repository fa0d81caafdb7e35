// Stand-in for the game's native bridge (libmass .so, JNI), which cannot load here. Pure Java: it
// keeps the listener that NativeInterface sets, passes messages from the Unity side on to it, and
// prints what the app sends to Unity over the bridge as "unity> native MODULE.ACTION <n bytes>".
package com.welnevia.jni;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MassNative {

    public interface MessageListener {
        void onMessage(String module, String data, byte[] any);
    }

    private static MessageListener messageListener;

    /** Every message sent to Unity over the bridge, as "MODULE.ACTION", oldest first. */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    /** Returns 0 (started); intervalMs is the poll interval of the native side. */
    public static int initCommunication(int intervalMs, int flag) {
        return 0;
    }

    public static void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public static void sendMessageToUnity(String module, String action, byte[] data) {
        sent.add(module + "." + action);
        System.out.println("unity> native " + module + "." + action + " <" + (data == null ? 0 : data.length) + " bytes>");
    }

    /** What the Unity side sends over the bridge: handed to the listener as it is. */
    public static void receiveFromUnity(String module, String data, byte[] any) {
        MessageListener listener = messageListener;
        if (listener != null) {
            listener.onMessage(module, data, any);
        }
    }
}
