package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

/**
 * Used when the VPN service config names no probe factory: only the OS network type probe.
 */
public class DefaultNetworkProbeFactory implements NetworkProbeFactory {

    @NonNull
    @Override
    public List<NetworkProbe> create(@NonNull Context context, @NonNull NetworkTypeSource networkTypeSource) {
        return Collections.singletonList(new OsNetworkProbe(networkTypeSource));
    }
}
