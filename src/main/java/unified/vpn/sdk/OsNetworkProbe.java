/*
 * Reports whether the device has a network and, if so, its coarse kind, as a probe result labelled
 * "network interface". The raw type is queried only after the generic status is found not to be
 * NONE.
 */
package unified.vpn.sdk;

import android.net.ConnectivityManager;

import com.anchorfree.bolts.Task;

class OsNetworkProbe implements NetworkProbe {

    private final NetworkTypeSource networkTypeSource;

    public OsNetworkProbe(NetworkTypeSource networkTypeSource) {
        this.networkTypeSource = networkTypeSource;
    }

    /**
     * Collapses ConnectivityManager type codes into one label: all five mobile variants become
     * "mobile", and any unlisted code yields "other".
     */
    private String getNetworkTypeName(int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }

    @Override
    public Task<NetworkProbeResult> probe() {
        NetworkStatus networkStatus = networkTypeSource.getNetworkStatus();
        NetworkProbeResult result;
        // With no network the result is "no" and marked unsuccessful; otherwise it is successful
        // whatever label the type maps to.
        if (networkStatus.getGenericNetworkType() == NetworkStatus.GenericNetworkType.NONE) {
            result = new NetworkProbeResult(
                    "network interface",
                    "no",
                    "",
                    false
            );
        } else {
            int networkType = networkTypeSource.getNetworkTypeRaw(null);
            result = new NetworkProbeResult(
                    "network interface",
                    getNetworkTypeName(networkType),
                    "",
                    true
            );
        }
        // The work is done before returning, so the Task is already complete.
        return Task.forResult(result);
    }
}
