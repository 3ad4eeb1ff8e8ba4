package unified.vpn.sdk;

/**
 * The VPN side that the named client's backend belongs to: settings and the remote VPN.
 */
class RouterProvider {
    final UnifiedSdkConfigSource configSource;
    final String name;
    final RemoteVpnBolts remoteVpn;

    RouterProvider(UnifiedSdkConfigSource configSource, String name, RemoteVpnBolts remoteVpn) {
        this.configSource = configSource;
        this.name = name;
        this.remoteVpn = remoteVpn;
    }
}
