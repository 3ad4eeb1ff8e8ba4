package unified.vpn.sdk;

/**
 * Stores the raw remote config reply of each carrier and when it was loaded.
 */
class RemoteConfigAccess {
    private static final String KEY_CONFIG = "com.anchorfree.sdk.remote_config.";
    private static final String KEY_TIME = "com.anchorfree.sdk.remote_config_time.";

    private final KeyValueStorage storage;

    RemoteConfigAccess(KeyValueStorage storage) {
        this.storage = storage;
    }

    void store(String carrierId, String json) {
        storage.edit()
                .putString(KEY_CONFIG + carrierId, json)
                .putLong(KEY_TIME + carrierId, System.currentTimeMillis())
                .apply();
    }

    String load(String carrierId) {
        return storage.getString(KEY_CONFIG + carrierId, "");
    }

    long loadedAt(String carrierId) {
        return storage.getLong(KEY_TIME + carrierId, 0);
    }
}
