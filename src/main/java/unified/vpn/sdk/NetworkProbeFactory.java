package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Makes the probes that a NetworkFullProbe runs. Named by class spec in the VPN service config, or
 * DefaultNetworkProbeFactory; an inflated factory needs a public no-arg constructor.
 */
public interface NetworkProbeFactory {

    @NonNull
    List<NetworkProbe> create(@NonNull Context context, @NonNull NetworkTypeSource networkTypeSource);
}
