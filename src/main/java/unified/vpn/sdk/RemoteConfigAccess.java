/*
 * Keeps one JSON string per carrier under a key made from a fixed prefix plus the carrier id.
 * load() returns an empty string when nothing was stored, which RemoteConfigRepository treats as
 * no config.
 */
package unified.vpn.sdk;

/**
 * Stores the raw remote config reply of each carrier.
 */
class RemoteConfigAccess {
    private static final String KEY_CONFIG = "com.anchorfree.sdk.remote_config.";

    private final KeyValueStorage storage;

    RemoteConfigAccess(KeyValueStorage storage) {
        this.storage = storage;
    }

    void store(String carrierId, String json) {
        // apply() writes asynchronously; a later store for the same carrier replaces the value.
        storage.edit().putString(KEY_CONFIG + carrierId, json).apply();
    }

    String load(String carrierId) {
        return storage.getString(KEY_CONFIG + carrierId, "");
    }
}
