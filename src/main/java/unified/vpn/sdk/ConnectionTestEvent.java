package unified.vpn.sdk;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Connection end report ("perf"): the session's client info, transport, attempt id, tracking
 * params, duration and traffic, the error that ended it if any, and the network probes. Sent as
 * Gson JSON.
 */
class ConnectionTestEvent {

    @SerializedName("client_info")
    private final ClientInfo clientInfo;
    @SerializedName("transport")
    private final String transport;
    @SerializedName("caid")
    private final String attemptId;
    @SerializedName("params")
    private final Map<String, String> params;
    @SerializedName("duration")
    private final long duration;
    @SerializedName("bytes_rx")
    private final long bytesRx;
    @SerializedName("bytes_tx")
    private final long bytesTx;
    @SerializedName("error")
    @Nullable
    private final String error;
    @SerializedName("network_probes")
    private final List<NetworkProbeResult> probes;

    public ConnectionTestEvent(ClientInfo clientInfo, String transport, String attemptId,
                               Map<String, String> params, long duration, long bytesRx, long bytesTx,
                               @Nullable String error, List<NetworkProbeResult> probes) {
        this.clientInfo = clientInfo;
        this.transport = transport;
        this.attemptId = attemptId;
        this.params = params;
        this.duration = duration;
        this.bytesRx = bytesRx;
        this.bytesTx = bytesTx;
        this.error = error;
        this.probes = probes;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }
}
