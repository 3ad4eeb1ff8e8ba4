package unified.vpn.sdk;

/**
 * Remote configuration service of one carrier; RemoteConfig offers no calls. The loader stores the
 * config, RemoteConfigRepository reads it.
 */
class CarrierRemoteConfig implements RemoteConfig {

    CarrierRemoteConfig(RemoteConfigRepository repository, RemoteConfigLoader loader) {
    }
}
