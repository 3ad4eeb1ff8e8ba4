package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * A server address with the name it was reached under.
 */
public class IpName {

    private final String ip;
    private final String domain;

    public IpName(@NonNull String ip, @NonNull String domain) {
        this.ip = ip;
        this.domain = domain;
    }

    @NonNull
    public String getIp() {
        return ip;
    }

    @NonNull
    public String getDomain() {
        return domain;
    }
}
