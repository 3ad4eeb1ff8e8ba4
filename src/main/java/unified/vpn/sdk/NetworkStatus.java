package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * Kind of network the device is on, as NetworkTypeSource sees it.
 */
public class NetworkStatus {

    public enum GenericNetworkType {
        NONE, WIFI, MOBILE, LAN, OTHER
    }

    @NonNull
    private final GenericNetworkType genericNetworkType;

    public NetworkStatus(@NonNull GenericNetworkType genericNetworkType) {
        this.genericNetworkType = genericNetworkType;
    }

    @NonNull
    public GenericNetworkType getGenericNetworkType() {
        return genericNetworkType;
    }
}
