package unified.vpn.sdk;

/**
 * Remembers when the VPN last connected and whether a reconnection is pending.
 */
interface ReconnectionPrefs {

    long getConnectTs();

    long getConnectVersion();

    boolean isScheduled();

    void setScheduled(boolean isScheduled);

    void updateConnect(long ts, long version);
}
