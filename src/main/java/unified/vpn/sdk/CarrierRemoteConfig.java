package unified.vpn.sdk;

/**
 * Remote configuration of one carrier: what the loader fetched, read through the repository.
 */
class CarrierRemoteConfig implements RemoteConfig {
    private final RemoteConfigRepository repository;
    private final RemoteConfigLoader loader;

    CarrierRemoteConfig(RemoteConfigRepository repository, RemoteConfigLoader loader) {
        this.repository = repository;
        this.loader = loader;
    }
}
