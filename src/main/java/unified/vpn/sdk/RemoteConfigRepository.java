package unified.vpn.sdk;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

/**
 * Reads the stored remote config of a carrier as RemoteConfigData.
 */
class RemoteConfigRepository {
    private final Gson gson;
    private final RemoteConfigAccess access;
    private final String carrierId;

    RemoteConfigRepository(Gson gson, RemoteConfigAccess access, String carrierId) {
        this.gson = gson;
        this.access = access;
        this.carrierId = carrierId;
    }

    /**
     * Null until a config was loaded.
     */
    @Nullable
    RemoteConfigData getConfig() {
        String json = access.load(carrierId);
        return json.isEmpty() ? null : gson.fromJson(json, RemoteConfigData.class);
    }
}
