/*
 * Fluent builder whose setters only store a part and return this for chaining. PartnerApi reads
 * these fields directly, so a part left unset stays null and fails only when a call needs it.
 * build() fetches KeyValueStorage from DepsLocator, so the locator must already provide it. The
 * client it returns resolves hosts through a CachedDns over ProtectedDns, with addresses kept in
 * that storage.
 */
package unified.vpn.sdk;

import android.content.Context;

/**
 * Collects the parts of a partner API client; build() makes the OkHttp-based client.
 */
class PartnerApiBuilder {
    ClientInfo clientInfo;
    CredentialsStorage credentialsStorage;
    TokenRepository tokenRepository;
    String appVersion;
    String sdkVersion;
    UrlRotator urlRotator;
    DeviceIDProvider deviceIDProvider;
    Context context;
    PackageNameProvider packageNameProvider;

    PartnerApiBuilder clientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    PartnerApiBuilder credentialsRepository(CredentialsStorage credentialsStorage) {
        this.credentialsStorage = credentialsStorage;
        return this;
    }

    PartnerApiBuilder tokenRepository(TokenRepository tokenRepository) {
        this.tokenRepository = tokenRepository;
        return this;
    }

    PartnerApiBuilder appVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    PartnerApiBuilder sdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    PartnerApiBuilder urlRotator(UrlRotator urlRotator) {
        this.urlRotator = urlRotator;
        return this;
    }

    PartnerApiBuilder setDeviceIDProvider(DeviceIDProvider deviceIDProvider) {
        this.deviceIDProvider = deviceIDProvider;
        return this;
    }

    PartnerApiBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    PartnerApiBuilder setPackageNameProvider(PackageNameProvider packageNameProvider) {
        this.packageNameProvider = packageNameProvider;
        return this;
    }

    /**
     * Each call makes a new client and a new DNS cache wrapper that share this builder's parts.
     */
    IPartnerApi build() {
        KeyValueStorage storage = DepsLocator.instance().provide(KeyValueStorage.class);
        return new PartnerApi(this, new CachedDns(new ProtectedDns(), new InetAddressesStorage(storage)));
    }
}
