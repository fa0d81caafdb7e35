// Stand-in for the Adjust attribution SDK v5 (com.adjust.sdk:adjust-android), an ad and measurement
// service: a tracking failure.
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
