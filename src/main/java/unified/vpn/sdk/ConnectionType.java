package unified.vpn.sdk;

import java.util.Locale;

/**
 * Protocol family that locations are listed for.
 */
public enum ConnectionType {
    HYDRA_TCP, OPENVPN_TCP;

    public String getName() {
        return name().toLowerCase(Locale.ENGLISH);
    }
}
