/*
 * Four final fields with no getters, serialised by Gson under the keys type, result, info and
 * success.
 */
package unified.vpn.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * Outcome of one network probe, e.g. ("network interface", "wifi", "", true). Gson-serialisable.
 */
public class NetworkProbeResult {

    @SerializedName("type")
    private final String type;
    @SerializedName("result")
    private final String result;
    @SerializedName("info")
    private final String info;
    /**
     * NetworkFullProbe keeps a result whose success is false; only faulted tasks and null results
     * are dropped.
     */
    @SerializedName("success")
    private final boolean success;

    public NetworkProbeResult(String type, String result, String info, boolean success) {
        this.type = type;
        this.result = result;
        this.info = info;
        this.success = success;
    }
}
