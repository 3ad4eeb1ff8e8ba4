package unified.vpn.sdk;

/**
 * A partner API call that got no reply (no connection, DNS failure, I/O error).
 */
public class NetworkRelatedException extends VpnException {
    public NetworkRelatedException(String message, Throwable cause) {
        super(message, cause);
    }
}
