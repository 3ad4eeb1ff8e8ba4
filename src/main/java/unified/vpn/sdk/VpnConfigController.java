package unified.vpn.sdk;

/**
 * Tells one listener the VPN service config and each later change to it.
 */
interface VpnConfigController {

    void registerChangeListener(VpnConfigChangeListener vpnConfigChangeListener);

    void unregisterChangeListener();
}
