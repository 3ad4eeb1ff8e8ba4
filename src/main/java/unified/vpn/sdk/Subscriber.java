package unified.vpn.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * Subscriber record sent by the partner API on login and for the current user.
 */
public class Subscriber {
    @SerializedName("id")
    private long id;
    @SerializedName("carrier_id")
    private String carrierId;
    @SerializedName("license")
    private String license;

    public long getId() {
        return id;
    }

    public String getCarrierId() {
        return carrierId;
    }

    public String getLicense() {
        return license;
    }

    @Override
    public String toString() {
        return "Subscriber{id=" + id + ", carrierId=" + carrierId + ", license=" + license + '}';
    }
}
