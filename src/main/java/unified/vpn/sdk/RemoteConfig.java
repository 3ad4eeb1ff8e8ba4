package unified.vpn.sdk;

/**
 * Remote configuration service of a carrier.
 */
public interface RemoteConfig {
}
