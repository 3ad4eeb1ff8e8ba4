/*
 * Persists one carrier's PartnerApiCredentials as Gson JSON in a KeyValueStorage, with their
 * expiry time stored beside them. The keys are prefixed with the carrier id, so carriers that
 * share a storage do not overwrite each other.
 */
package unified.vpn.sdk;

import com.google.gson.Gson;

/**
 * Keeps the last VPN credentials of one carrier and their expiry time (epoch ms).
 */
class CredentialsStorage {
    private static final String KEY_CREDENTIALS = "_com.anchorfree.hydrasdk.credentials.CREDENTIALS";
    private static final String KEY_EXP_DATE = "_com.anchorfree.hydrasdk.credentials.EXP_DATE";

    private final KeyValueStorage storage;
    private final String carrierId;
    private final Gson gson = new Gson();

    CredentialsStorage(KeyValueStorage storage, String carrierId) {
        this.storage = storage;
        this.carrierId = carrierId;
    }

    PartnerApiCredentials credentials() {
        String json = storage.getString(carrierId + KEY_CREDENTIALS, "");
        // An absent key reads as the empty default and gives null instead of being parsed.
        return json.isEmpty() ? null : gson.fromJson(json, PartnerApiCredentials.class);
    }

    void store(PartnerApiCredentials credentials) {
        // Both keys go through one editor and one apply, so they are written together.
        storage.edit()
                .putString(carrierId + KEY_CREDENTIALS, gson.toJson(credentials))
                .putLong(carrierId + KEY_EXP_DATE, credentials.getExpireTime())
                .apply();
    }

    /**
     * Stored credentials whose expiry time is still ahead.
     */
    boolean isValid() {
        // A missing expiry reads as 0, which is already past, so credentials stored without one
        // count as invalid.
        return credentials() != null
                && storage.getLong(carrierId + KEY_EXP_DATE, 0) > System.currentTimeMillis();
    }

    void reset() {
        storage.edit()
                .remove(carrierId + KEY_CREDENTIALS)
                .remove(carrierId + KEY_EXP_DATE)
                .apply();
    }
}
