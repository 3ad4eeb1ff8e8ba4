package unified.vpn.sdk;

/**
 * A transport could not connect, or its connection dropped.
 */
public class VpnTransportException extends VpnException {

    public VpnTransportException(String message) {
        super(message);
    }

    public VpnTransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
