/*
 * Collects what one partner API call leaves for tracking, filled through setters and addExtras;
 * toString prints the keys of events and extras but not their contents.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * What one partner API call leaves for tracking: status, api id, error, events and extras.
 */
public class ExternalTrackingData {
    private int statusCode;
    private String apiId;
    private Exception error;
    /**
     * getEvents returns this live map, so callers can add to it; setEvents swaps it wholesale.
     */
    private Map<String, Bundle> events = new HashMap<>();
    private final Bundle extras = new Bundle();

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setApiId(String apiId) {
        this.apiId = apiId;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public Map<String, Bundle> getEvents() {
        return events;
    }

    public void setEvents(Map<String, Bundle> events) {
        this.events = events;
    }

    public void addExtras(Bundle bundle) {
        // A later bundle overwrites keys the extras already hold.
        extras.putAll(bundle);
    }

    @Override
    public String toString() {
        return "ExternalTrackingData{status=" + statusCode + ", apiId=" + apiId + ", error=" + error
                + ", events=" + events.keySet() + ", extras=" + extras.keySet() + '}';
    }
}
