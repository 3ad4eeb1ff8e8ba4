/*
 * Carries the outcome of one connection attempt to bus listeners: transport, attempt id, tracking
 * data, error text, probe results, optional status and domain map, and the time of the report.
 * EventConnectionEnd keeps this event and reads its attempt id, tracking data and timestamp, so
 * one object ties the start and end reports of a session together. Every field is final and set
 * once in the constructor.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Bus event: a connection attempt ended, connected or failed (error text set).
 */
public class EventConnectionStart {

    private final String transport;
    private final ConnectionAttemptId connectionAttemptId;
    /**
     * The end event of the same session returns this same Bundle from its own getter.
     */
    private final Bundle trackingData;
    private final String errorText;
    /**
     * Stored and returned as the same list, so a change a caller makes to it is what listeners
     * see.
     */
    private final List<NetworkProbeResult> networkProbes;
    @Nullable
    private final ConnectionStatus connectionStatus;
    @Nullable
    private final Map<String, String> domainMap;
    /**
     * The reference point for EventConnectionEnd.getDuration, which subtracts it from the end
     * report's timestamp.
     */
    private final long timestamp;

    public EventConnectionStart(@NonNull String transport,
                                @NonNull ConnectionAttemptId connectionAttemptId,
                                @NonNull Bundle trackingData,
                                @NonNull String errorText,
                                @NonNull List<NetworkProbeResult> networkProbes,
                                @Nullable ConnectionStatus connectionStatus,
                                @Nullable Map<String, String> domainMap,
                                long timestamp) {
        this.transport = transport;
        this.connectionAttemptId = connectionAttemptId;
        this.trackingData = trackingData;
        this.errorText = errorText;
        this.networkProbes = networkProbes;
        this.connectionStatus = connectionStatus;
        this.domainMap = domainMap;
        this.timestamp = timestamp;
    }

    @NonNull
    public String getTransport() {
        return transport;
    }

    @NonNull
    public ConnectionAttemptId getConnectionAttemptId() {
        return connectionAttemptId;
    }

    /**
     * Holds "carrier_id", "client_info" (Gson JSON of ClientInfo), "reason", "vl_code" and
     * "parent_caid" when the credentials were loaded.
     */
    @NonNull
    public Bundle getTrackingData() {
        return trackingData;
    }

    /**
     * Empty when there is no error.
     */
    @NonNull
    public String getErrorText() {
        return errorText;
    }

    @NonNull
    public List<NetworkProbeResult> getNetworkProbes() {
        return networkProbes;
    }

    @Nullable
    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    @Nullable
    public Map<String, String> getDomainMap() {
        return domainMap;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
