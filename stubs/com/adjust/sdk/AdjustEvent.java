// Stand-in for the Adjust attribution SDK v5 (com.adjust.sdk:adjust-android), an ad and measurement
// service: an event to track, by its Adjust token, with optional revenue.
package com.adjust.sdk;

public class AdjustEvent {
    private final String eventToken;
    Double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public String getEventToken() {
        return eventToken;
    }
}
