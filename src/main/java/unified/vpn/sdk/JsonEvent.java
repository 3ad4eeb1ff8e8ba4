/*
 * Holds one queued tracking event, with its id, event name and property map, as read and written
 * by Gson.
 */
package unified.vpn.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

class JsonEvent {
    private String id;
    @SerializedName("event")
    private String event;

    @SerializedName("properties")
    private Map<String, Object> properties;

    /**
     * Gson uses this constructor, so fields absent from the JSON stay as empty strings and an
     * empty map rather than null.
     */
    public JsonEvent() {
        id = "";
        event = "";
        properties = new HashMap<>();
    }

    public JsonEvent(String id, String event, Map<String, Object> properties) {
        this.id = id;
        this.event = event;
        this.properties = properties;
    }

    public String getEvent() {
        return event;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "JsonEvent{" +
                "id='" + id + '\'' +
                ", event='" + event + '\'' +
                ", properties=" + properties +
                '}';
    }
}
