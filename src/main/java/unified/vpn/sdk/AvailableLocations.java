/*
 * Gson target for a locations reply, whose getter never returns null.
 */
package unified.vpn.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Locations the partner API offers for one connection type.
 */
public class AvailableLocations {
    @SerializedName("locations")
    private List<LocationProfile> locations;

    public List<LocationProfile> getLocations() {
        // A missing key leaves the field null, and the empty list returned then is new on each
        // call, so anything added to it is lost.
        return locations == null ? new ArrayList<>() : locations;
    }

    @Override
    public String toString() {
        return "AvailableLocations{locations=" + getLocations().size() + '}';
    }
}
