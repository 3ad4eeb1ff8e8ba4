package unified.vpn.sdk;

/**
 * Receives the session's traffic counters, sent bytes first.
 */
public interface TrafficListener {

    void onTrafficUpdate(long bytesTx, long bytesRx);
}
