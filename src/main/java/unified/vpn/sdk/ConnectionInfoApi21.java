/*
 * Extends the base network-info wrapper so that two snapshots count as equal only if the base
 * comparison, the Network handle and three chosen capabilities all agree. equals runs the base
 * check, then sameNetwork, then sameCapabilities. When the other object is not a
 * ConnectionInfoApi21, it uses the base check alone. hashCode adds only the network's hash, which
 * stays consistent with equals because equal objects share a network.
 */
package unified.vpn.sdk;

import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Compatibility layer for {@link android.net.NetworkInfo} that also compares
 * the network and a set of its capabilities.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class ConnectionInfoApi21 extends ConnectionInfoCompat {
    /**
     * Only these three capabilities are compared; a difference in any other capability between two
     * snapshots is ignored.
     */
    private static final List<Integer> CAP_CHECK = new ArrayList<>();

    static {
        CAP_CHECK.add(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        CAP_CHECK.add(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        CAP_CHECK.add(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private final Network network;
    private final NetworkInfo activeNetworkInfo;
    private final NetworkCapabilities capabilities;

    public ConnectionInfoApi21(
            @NonNull NetworkInfo networkInfo,
            @Nullable Network network,
            @Nullable NetworkInfo activeNetworkInfo,
            @Nullable NetworkCapabilities capabilities
    ) {
        super(networkInfo);
        this.network = network;
        this.activeNetworkInfo = activeNetworkInfo;
        this.capabilities = capabilities;
    }

    private boolean sameCapabilities(@NonNull ConnectionInfoApi21 otherInfo) {
        NetworkCapabilities otherCapabilities = otherInfo.capabilities;
        // Two missing capability sets match; if exactly one is missing, the snapshots differ.
        if (capabilities == null && otherCapabilities == null) {
            return true;
        }
        if (capabilities == null || otherCapabilities == null) {
            return false;
        }

        for (Integer cap : CAP_CHECK) {
            // For example, if one network is validated and the other is not, they are unequal even
            // when both have internet.
            if (capabilities.hasCapability(cap) != otherCapabilities.hasCapability(cap)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Two null networks count as the same.
     */
    private boolean sameNetwork(@NonNull ConnectionInfoApi21 otherInfo) {
        // If exactly one side is null, the networks differ; after this check both are null or both
        // are non-null.
        if ((network == null && otherInfo.network != null)
                || (network != null && otherInfo.network == null)) {
            return false;
        }

        return network == null || network.equals(otherInfo.network);
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof ConnectionInfoApi21) {
            ConnectionInfoApi21 otherInfo = (ConnectionInfoApi21) o;
            return super.equals(o)
                    && sameNetwork(otherInfo)
                    && sameCapabilities(otherInfo);
        }

        return super.equals(o);
    }

    @Nullable
    public NetworkCapabilities getNetworkCapabilities() {
        return capabilities;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = result + (network == null ? 0 : network.hashCode());
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NetworkInfoExtendedApi23{");
        sb.append("networkInfo=").append(networkInfo);
        sb.append(", network=").append(network);
        sb.append(", activeNetworkInfo=").append(activeNetworkInfo);
        sb.append(", capabilities=").append(capabilities);
        sb.append('}');
        return sb.toString();
    }
}
