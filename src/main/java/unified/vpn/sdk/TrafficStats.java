package unified.vpn.sdk;

/**
 * Bytes received (in) and sent (out) in the current session.
 */
public class TrafficStats {

    private final long bytesRx;
    private final long bytesTx;

    public TrafficStats(long in, long out) {
        this.bytesRx = in;
        this.bytesTx = out;
    }

    public long getBytesRx() {
        return bytesRx;
    }

    public long getBytesTx() {
        return bytesTx;
    }
}
