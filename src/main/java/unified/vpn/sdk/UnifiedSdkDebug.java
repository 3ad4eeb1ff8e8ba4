/*
 * Debug helpers that change persisted SDK state directly. They can clear the URL rotator stats,
 * shift a carrier's stored credential expiry time into the future or the past, replace the stored
 * username and password, store an access token, and toggle fallback URLs. Every method resolves
 * its dependency from DepsLocator on each call, so no state is kept between calls.
 */
package unified.vpn.sdk;

import java.util.concurrent.TimeUnit;

class UnifiedSdkDebug {

    private static final Logger LOGGER = Logger.create("UnifiedSdkDebug");

    void clearUrlRotatorStats() {
        DepsLocator
            .instance()
            .provide(ReportUrlPrefs.class)
            .clear();
    }

    void notExpireCredentials(String carrierId) {
        LOGGER.debug("#DEBUG notExpireCredentials: %s", carrierId);
        // The key is the carrier id plus a fixed suffix. Expiry is set 30 minutes ahead, so with
        // now = 1,000,000 ms the stored value is 2,800,000.
        DepsLocator.instance()
            .provide(KeyValueStorage.class)
            .edit()
            .putLong(
                carrierId + "_com.anchorfree.hydrasdk.credentials.EXP_DATE",
                System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30))
            .apply();
    }

    void expireCredentials(String carrierId) {
        LOGGER.debug("#DEBUG expireCredentials: %s", carrierId);
        // The same key is set 30 minutes in the past, so with now = 2,000,000 ms it becomes
        // 200,000 and the credentials read as expired.
        DepsLocator.instance()
            .provide(KeyValueStorage.class)
            .edit()
            .putLong(
                carrierId + "_com.anchorfree.hydrasdk.credentials.EXP_DATE",
                System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30))
            .apply();
    }

    void expireCredentialsUserNamePassword(String carrierId, String userName, String password) {
        LOGGER.debug("#DEBUG expireCredentialsUserNamePassword: %s username: %s", carrierId, userName);

        KeyValueStorage storage = DepsLocator.instance()
            .provide(KeyValueStorage.class);
        CredentialsStorage credentialsStorage = new CredentialsStorage(storage, carrierId);
        PartnerApiCredentials credentials = credentialsStorage.credentials();
        // Credentials are rebuilt with every other field copied, and only the username and
        // password are replaced. When nothing is stored, the method only logs.
        if (credentials != null) {
            credentialsStorage.store(new PartnerApiCredentials(
                credentials.getProtocol(),
                userName,
                password,
                credentials.getCert(),
                credentials.getIpaddr(),
                credentials.getOpenVpnCert(),
                credentials.getClientIp(),
                credentials.getCreateTime(),
                credentials.getExpireTime(),
                credentials.getHydraCert(),
                credentials.getUserCountry(),
                credentials.getUserCountryRegion(),
                credentials.getServers(),
                credentials.getProxy(),
                credentials.getConfig(),
                credentials.getHydraRoutes()
            ));
        } else {
            LOGGER.debug("#DEBUG expireCredentialsUserNamePassword stored creds are empty. Connect first time");
        }
    }

    void updateAccessToken(String carrierId, String accessToken) {
        LOGGER.debug("#DEBUG updateAccessToken: %s", carrierId);
        KeyValueStorage storage = DepsLocator.instance()
            .provide(KeyValueStorage.class);
        AccessTokenRepository repository = new AccessTokenRepository(storage, carrierId);
        // The token is written under this carrier's key, the same repository type the SDK config
        // reads tokens through.
        repository.store(accessToken);
    }

    void setUseFallbackUrls(boolean enabled) {
        LOGGER.debug("#DEBUG setUseFallbackUrls: %s", enabled);
        UnifiedSdkConfigSource source = DepsLocator.instance()
            .provide(UnifiedSdkConfigSource.class);
        // The flag is set on the shared config source instance provided by DepsLocator.
        source.setUseFallbackUrls(enabled);
    }
}
