package unified.vpn.sdk;

/**
 * The VPN side that the named client's backend belongs to; the backend does not use it.
 */
class RouterProvider {

    RouterProvider(UnifiedSdkConfigSource configSource, String name, RemoteVpnBolts remoteVpn) {
    }
}
