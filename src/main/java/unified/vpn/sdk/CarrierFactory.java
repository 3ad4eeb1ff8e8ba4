/*
 * Assembles a CarrierBackend from three parts: token and credentials stores for the carrier over
 * the shared key-value storage, a partner API client built on those stores, and the event bus from
 * DepsLocator.
 */
package unified.vpn.sdk;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Makes the backend of a carrier over a partner API client for its client info.
 */
class CarrierFactory {

    static CarrierBackend createBackend(Context context, ClientInfo clientInfo, String sdkVersion,
                                        String appVersion, RouterProvider routerProvider, Executor executor) {
        KeyValueStorage storage = DepsLocator.instance().provide(KeyValueStorage.class);
        // Both stores are keyed by carrier id, so carriers that share the storage keep separate
        // tokens and credentials.
        TokenRepository tokenRepository = new AccessTokenRepository(storage, clientInfo.getCarrierId());
        CredentialsStorage credentialsStorage = new CredentialsStorage(storage, clientInfo.getCarrierId());
        IPartnerApi api = new PartnerApiBuilder()
                .clientInfo(clientInfo)
                .credentialsRepository(credentialsStorage)
                .tokenRepository(tokenRepository)
                .appVersion(appVersion)
                .sdkVersion(sdkVersion)
                .urlRotator(new UrlRotatorFactory().create(context, clientInfo))
                .setDeviceIDProvider(DepsLocator.instance().provide(DeviceIDProvider.class))
                .setContext(context)
                .setPackageNameProvider(new PackageNameProvider(context))
                .build();
        // The API client and the backend get the same store objects, so a logout reset is seen by
        // both.
        return new CarrierBackend(clientInfo.getCarrierId(), api, tokenRepository, credentialsStorage,
                DepsLocator.instance().provide(EventBus.class), executor);
    }
}
