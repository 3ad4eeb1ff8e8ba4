/*
 * Reads and writes the device id under one fixed key of KeyValueStorage.
 */
package unified.vpn.sdk;

import androidx.annotation.Nullable;

/**
 * Keeps the device id in the SDK's key-value storage.
 */
class DeviceIdStorage {

    private static final String KEY_DEVICE_ID = "pref:device:id";

    private final KeyValueStorage storage;

    DeviceIdStorage(KeyValueStorage storage) {
        this.storage = storage;
    }

    @Nullable
    String getDeviceId() {
        // Null until setDeviceId has run, which DeviceIDProvider takes as the cue to make a new
        // id.
        return storage.getString(KEY_DEVICE_ID, null);
    }

    void setDeviceId(String deviceId) {
        storage.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }
}
