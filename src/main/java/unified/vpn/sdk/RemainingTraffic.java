/*
 * Gson-filled snapshot of the user's traffic counters; a key missing from the reply leaves its
 * field at false or 0. toString prints all four values.
 */
package unified.vpn.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * Traffic left for the user: the limit minus what was used, in bytes.
 */
public class RemainingTraffic {
    @SerializedName("is_unlimited")
    private boolean unlimited;
    @SerializedName("traffic_limit")
    private long trafficLimit;
    @SerializedName("traffic_used")
    private long trafficUsed;
    /**
     * Taken as sent by the server, not computed here from trafficLimit and trafficUsed.
     */
    @SerializedName("traffic_remaining")
    private long trafficRemaining;

    public boolean isUnlimited() {
        return unlimited;
    }

    public long getTrafficLimit() {
        return trafficLimit;
    }

    public long getTrafficUsed() {
        return trafficUsed;
    }

    public long getTrafficRemaining() {
        return trafficRemaining;
    }

    @Override
    public String toString() {
        return "RemainingTraffic{unlimited=" + unlimited + ", limit=" + trafficLimit
                + ", used=" + trafficUsed + ", remaining=" + trafficRemaining + '}';
    }
}
