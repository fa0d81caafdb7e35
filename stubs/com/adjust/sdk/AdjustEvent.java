// Stand-in for the Adjust attribution SDK v5 (com.adjust.sdk:adjust-android). The registry serves
// only 5.0.1, whose AdjustAttribution lacks the jsonResponse field the code reads, so the SDK is
// stood in for: an event to track, by its Adjust token, with optional revenue.
package com.adjust.sdk;

public class AdjustEvent {
    private final String eventToken;
    private Double revenue;
    private String currency;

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

    public Double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }
}
