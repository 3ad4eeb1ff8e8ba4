package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The device id that goes out with a user's requests: as stored when the client asks for the clear
 * id; otherwise as an MD5 of the carrier id and the stored id, one per carrier.
 */
class DeviceInfo {

    private final String deviceId;

    private DeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    @NonNull
    static DeviceInfo from(Context context, DeviceIDProvider deviceIDProvider) {
        return new DeviceInfo(deviceIDProvider.getDeviceId());
    }

    @NonNull
    Map<String, Object> asMap(@Nullable Map<String, String> extras, String carrierId, boolean clearDeviceId) {
        Map<String, Object> result = new HashMap<>();
        result.put("device_id", clearDeviceId ? deviceId : md5(carrierId + deviceId));
        return result;
    }

    private static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
