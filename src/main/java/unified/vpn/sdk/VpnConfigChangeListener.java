package unified.vpn.sdk;

/**
 * Receives the parts of the VPN service config that changed.
 */
interface VpnConfigChangeListener {

    void onCaptivePortalChanged(CaptivePortalChecker captivePortalChecker);

    void onReconnectionSettingChanged(ReconnectSettings reconnectSettings);

    void onVpnTransportChanged(TransportFactory transportFactory, NetworkProbeFactory networkProbeFactory);
}
