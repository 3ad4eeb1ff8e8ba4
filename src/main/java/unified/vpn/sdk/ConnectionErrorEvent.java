package unified.vpn.sdk;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Connection start report ("start_vpn"): the session's client info, transport, attempt id,
 * tracking params, the error if the start failed, and the network probes. Sent as Gson JSON.
 */
class ConnectionErrorEvent {

    @SerializedName("client_info")
    private final ClientInfo clientInfo;
    @SerializedName("transport")
    private final String transport;
    @SerializedName("caid")
    private final String attemptId;
    @SerializedName("params")
    private final Map<String, String> params;
    @SerializedName("error")
    @Nullable
    private final String error;
    @SerializedName("network_probes")
    private final List<NetworkProbeResult> probes;

    public ConnectionErrorEvent(ClientInfo clientInfo, String transport, String attemptId,
                                Map<String, String> params, @Nullable String error,
                                List<NetworkProbeResult> probes) {
        this.clientInfo = clientInfo;
        this.transport = transport;
        this.attemptId = attemptId;
        this.params = params;
        this.error = error;
        this.probes = probes;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }
}
