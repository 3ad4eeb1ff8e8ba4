package unified.vpn.sdk;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Connection end report ("perf"): the start report's fields (the error being the one that ended
 * the session, if any) plus duration and traffic. Sent as Gson JSON.
 */
class ConnectionTestEvent extends ConnectionErrorEvent {

    @SerializedName("duration")
    private final long duration;
    @SerializedName("bytes_rx")
    private final long bytesRx;
    @SerializedName("bytes_tx")
    private final long bytesTx;

    public ConnectionTestEvent(ClientInfo clientInfo, String transport, String attemptId,
                               Map<String, String> params, long duration, long bytesRx, long bytesTx,
                               @Nullable String error, List<NetworkProbeResult> probes) {
        super(clientInfo, transport, attemptId, params, error, probes);
        this.duration = duration;
        this.bytesRx = bytesRx;
        this.bytesTx = bytesTx;
    }
}
