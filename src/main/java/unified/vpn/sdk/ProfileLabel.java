/*
 * Gson-filled holder of a single description, read back as an empty string when the key was
 * missing or null.
 */
package unified.vpn.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * Display label of a location.
 */
public class ProfileLabel {
    @SerializedName("description")
    final String description;

    public ProfileLabel(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }
}
