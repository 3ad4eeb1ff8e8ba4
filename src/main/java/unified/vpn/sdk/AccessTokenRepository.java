package unified.vpn.sdk;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Keeps one access token per carrier under a key ending in the carrier id, with the key that has
 * no suffix acting as a shared fallback.
 */
class AccessTokenRepository implements TokenRepository {
    static final String KEY_ACCESS_TOKEN = "com.anchorfree.hydrasdk.KEY_ACCESS_TOKEN";

    private final KeyValueStorage keyValueStorage;
    private final String carrierId;

    public AccessTokenRepository(KeyValueStorage keyValueStorage, String carrierId) {
        this.keyValueStorage = keyValueStorage;
        this.carrierId = carrierId;
    }

    private String getStoreKey() {
        if (TextUtils.isEmpty(carrierId)) {
            return KEY_ACCESS_TOKEN;
        } else {
            return String.format("%s.%s", KEY_ACCESS_TOKEN, carrierId);
        }
    }

    /**
     * Example: carrier id "abc" gives KEY_ACCESS_TOKEN + ".abc". A null or empty id gives the bare
     * key, so that repository reads and writes the shared entry.
     */
    static String getStoreKey(String carrierId) {
        if (TextUtils.isEmpty(carrierId)) {
            return KEY_ACCESS_TOKEN;
        } else {
            return String.format("%s.%s", KEY_ACCESS_TOKEN, carrierId);
        }
    }

    @NonNull
    @Override
    public String getAccessToken() {
        String key = getStoreKey();
        String token = keyValueStorage.getString(key, "");
        String commonToken = keyValueStorage.getString(KEY_ACCESS_TOKEN, "");
        // Falls back to the token stored without a carrier suffix
        if (TextUtils.isEmpty(token)) {
            return commonToken;
        } else {
            return token;
        }
    }

    /**
     * True when either the carrier key or the shared key holds a non-empty token.
     */
    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    @NonNull
    @Override
    public ObservableSubscription listen(@NonNull ObservableListener listener) {
        // Observes the same key that store() writes.
        return keyValueStorage.observeChanges(getStoreKey(), listener);
    }

    /**
     * Both keys are removed; otherwise getAccessToken() would fall back to the shared token after
     * a reset.
     */
    @Override
    public void reset() {
        keyValueStorage.edit()
                .remove(getStoreKey())
                .remove(KEY_ACCESS_TOKEN)
                .apply();
    }

    @Override
    public void store(@NonNull String accessToken) {
        keyValueStorage.edit()
                .putString(getStoreKey(carrierId), accessToken)
                .apply();
    }
}
