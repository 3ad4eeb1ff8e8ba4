/*
 * Gson model of a location profile whose getters turn a null name or labels, as left when absent
 * from the JSON, into an empty name and a ProfileLabel built from an empty string.
 */
package unified.vpn.sdk;

import com.google.gson.annotations.SerializedName;

public class LocationProfile {
    @SerializedName("name")
    final String name;
    @SerializedName("labels")
    final ProfileLabel labels;

    public LocationProfile(String name, ProfileLabel labels) {
        this.name = name;
        this.labels = labels;
    }

    public ProfileLabel getLabels() {
        return labels == null ? new ProfileLabel("") : labels;
    }

    public String getName() {
        return name == null ? "" : name;
    }
}
