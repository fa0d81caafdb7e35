// Stand-in for the game's native bridge (libmass .so, JNI), which cannot load here. Pure Java: it
// keeps the listener that NativeInterface sets, passes messages from the Unity side on to it, and
// prints what the app sends to Unity over the bridge as "unity> native MODULE.ACTION {FIELD:VALUE, ...}".
package com.welnevia.jni;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import java.io.IOException;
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
        System.out.println("unity> native " + module + "." + action + " " + fields(data));
    }

    /** A protobuf message's fields as the wire carries them, e.g. {1:"0", 2:"7"}; readable text as text. */
    static String fields(byte[] data) {
        if (data == null) return "<0 bytes>";
        StringBuilder out = new StringBuilder("{");
        try {
            CodedInputStream in = CodedInputStream.newInstance(data);
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                if (out.length() > 1) out.append(", ");
                out.append(tag >>> 3).append(':');
                switch (tag & 7) {
                    case 0: out.append(in.readInt64()); break;
                    case 1: out.append(in.readFixed64()); break;
                    case 5: out.append(in.readFixed32()); break;
                    case 2:
                        ByteString bytes = in.readBytes();
                        String text = bytes.toStringUtf8();
                        boolean readable = bytes.isValidUtf8() && text.chars().noneMatch(c -> c < 0x20);
                        out.append(readable ? '"' + text + '"' : "<" + bytes.size() + " bytes>");
                        break;
                    default: return "<" + data.length + " bytes>";
                }
            }
        } catch (IOException e) {
            return "<" + data.length + " bytes>";
        }
        return out.append('}').toString();
    }

    /** What the Unity side sends over the bridge: handed to the listener as it is. */
    public static void receiveFromUnity(String module, String data, byte[] any) {
        MessageListener listener = messageListener;
        if (listener != null) {
            listener.onMessage(module, data, any);
        }
    }
}
