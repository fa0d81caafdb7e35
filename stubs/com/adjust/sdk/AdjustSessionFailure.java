// Stand-in for the Adjust attribution SDK v5 (com.adjust.sdk:adjust-android). The registry serves
// only 5.0.1, whose AdjustAttribution lacks the jsonResponse field the code reads, so the SDK is
// stood in for: a tracking failure.
package com.adjust.sdk;

public class AdjustSessionFailure {
    public String message;
    public String timestamp;
    public String adid;
    public String eventToken;
    public boolean willRetry;
    public String jsonResponse;

    @Override
    public String toString() {
        return "message:" + message + " adid:" + adid + " eventToken:" + eventToken + " willRetry:" + willRetry;
    }
}
