// Stand-in for the EngageLab push SDK (vendor AAR, not on any registry): a custom (pass-through)
// message.
package com.engagelab.privates.push.api;

public class CustomMessage {
    private final String content;

    public CustomMessage(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "CustomMessage{content=" + content + "}";
    }
}
