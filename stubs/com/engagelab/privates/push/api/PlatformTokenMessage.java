// Stand-in for the EngageLab push SDK (vendor AAR, not on any registry): a vendor channel token.
package com.engagelab.privates.push.api;

public class PlatformTokenMessage {
    private final String token;

    public PlatformTokenMessage(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "PlatformTokenMessage{token=" + token + "}";
    }
}
