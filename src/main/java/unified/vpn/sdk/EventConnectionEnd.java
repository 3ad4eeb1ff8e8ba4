/*
 * Carries the end of a connected session to bus listeners: the traffic, probe results, status and
 * error text at the end, plus the start event it closes. Attempt id and tracking data are read
 * through that start event, so both reports of one session share them, and the duration is the gap
 * between the two timestamps.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Bus event: a connected session ended, by stop or by a drop (error text set).
 */
public class EventConnectionEnd {

    private final EventConnectionStart start;
    private final String transport;
    private final TrafficStats traffic;
    private final String errorText;
    private final List<NetworkProbeResult> networkProbes;
    @Nullable
    private final ConnectionStatus connectionStatus;
    private final long timestamp;

    public EventConnectionEnd(@NonNull EventConnectionStart start,
                              @NonNull String transport,
                              @NonNull TrafficStats traffic,
                              @NonNull String errorText,
                              @NonNull List<NetworkProbeResult> networkProbes,
                              @Nullable ConnectionStatus connectionStatus,
                              long timestamp) {
        this.start = start;
        this.transport = transport;
        this.traffic = traffic;
        this.errorText = errorText;
        this.networkProbes = networkProbes;
        this.connectionStatus = connectionStatus;
        this.timestamp = timestamp;
    }

    @NonNull
    public String getTransport() {
        return transport;
    }

    @NonNull
    public ConnectionAttemptId getConnectionAttemptId() {
        // Read from the start event, not stored here, so it always matches the attempt that opened
        // the session.
        return start.getConnectionAttemptId();
    }

    @NonNull
    public Bundle getTrackingData() {
        return start.getTrackingData();
    }

    @NonNull
    public TrafficStats getTraffic() {
        return traffic;
    }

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

    /**
     * Milliseconds from the start report to this one.
     */
    public long getDuration() {
        // Both timestamps come from the callers; e.g. a start stamped 1000 and an end stamped
        // 61000 give 60000.
        return timestamp - start.getTimestamp();
    }
}
