package unified.vpn.sdk;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.UUID;

/**
 * The device id: made once, at random, then read back from storage, so every provider over the
 * same storage gives the same id.
 */
public class DeviceIDProvider {

    private static final Object LOCK = new Object();

    private final DeviceIdStorage storage;

    public DeviceIDProvider(Context context, DeviceIdStorage storage) {
        this.storage = storage;
    }

    @NonNull
    public String getDeviceId() {
        synchronized (LOCK) {
            String deviceId = storage.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                storage.setDeviceId(deviceId);
            }
            return deviceId;
        }
    }
}
