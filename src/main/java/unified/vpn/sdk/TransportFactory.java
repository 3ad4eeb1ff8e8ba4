package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Makes the transport of a VPN session. Named by class spec in the VPN service config; an inflated
 * factory needs a public no-arg constructor.
 */
public interface TransportFactory {

    @NonNull
    VpnTransport create(@NonNull Context context, @NonNull SocketProtector socketProtector, @NonNull VpnRouter vpnRouter);
}
