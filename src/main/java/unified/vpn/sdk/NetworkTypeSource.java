package unified.vpn.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Reads the device's network from ConnectivityManager. The network of interest is the first one
 * with internet that is not a VPN, so a running tunnel does not hide the network under it.
 */
public class NetworkTypeSource implements NetworkSource {

    private final ConnectivityManager connectivityManager;

    public NetworkTypeSource(@NonNull Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Nullable
    @Override
    public Network getNetwork() {
        for (Network network : connectivityManager.getAllNetworks()) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities != null
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return network;
            }
        }
        return null;
    }

    @Nullable
    private NetworkInfo networkInfo() {
        Network network = getNetwork();
        return network != null ? connectivityManager.getNetworkInfo(network) : connectivityManager.getActiveNetworkInfo();
    }

    @NonNull
    public NetworkStatus getNetworkStatus() {
        NetworkInfo info = networkInfo();
        if (info == null || !info.isConnected()) {
            return new NetworkStatus(NetworkStatus.GenericNetworkType.NONE);
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return new NetworkStatus(NetworkStatus.GenericNetworkType.WIFI);
            case ConnectivityManager.TYPE_MOBILE:
                return new NetworkStatus(NetworkStatus.GenericNetworkType.MOBILE);
            case ConnectivityManager.TYPE_ETHERNET:
                return new NetworkStatus(NetworkStatus.GenericNetworkType.LAN);
            default:
                return new NetworkStatus(NetworkStatus.GenericNetworkType.OTHER);
        }
    }

    /**
     * The ConnectivityManager.TYPE_* of the given info, or of the current network when null; -1
     * when there is none.
     */
    public int getNetworkTypeRaw(@Nullable NetworkInfo networkInfo) {
        NetworkInfo info = networkInfo != null ? networkInfo : networkInfo();
        return info != null ? info.getType() : -1;
    }
}
