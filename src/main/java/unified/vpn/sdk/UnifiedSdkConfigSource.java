/*
 * Reads and writes the SDK-wide settings under fixed keys of one KeyValueStorage. Booleans and the
 * logging level are stored as primitives, the callback mode as its enum name, and the last
 * session, notification config, log tags and transports as Gson JSON strings. Each setter writes
 * through an edit that is applied at once. When nothing is stored, the object loaders give null
 * and the list readers give an empty list, so callers need no default handling. Loading the last
 * start and the notification runs inside a Task.call.
 */
package unified.vpn.sdk;

import android.util.Log;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK-wide settings, kept in KeyValueStorage (objects as Gson JSON).
 */
public class UnifiedSdkConfigSource {

    /**
     * Each setting has one key constant that its reader and its writer share, so renaming a key
     * makes values stored under the old name unreadable.
     */
    private static final String KEY_LAST_START = "sdk:config:last_start";
    private static final String KEY_NOTIFICATION = "sdk:config:notification";
    private static final String KEY_FALLBACK_URLS = "sdk:config:fallback_urls";
    private static final String KEY_ANALYTICS = "sdk:config:analytics";
    private static final String KEY_LOGGING_LEVEL = "sdk:config:logging_level";
    private static final String KEY_LOG_TAGS = "sdk:config:log_tags";
    private static final String KEY_RECONNECTION = "sdk:config:reconnection";
    private static final String KEY_CALLBACK_MODE = "sdk:config:callback_mode";
    private static final String KEY_TRANSPORTS = "sdk:config:transports";

    private final KeyValueStorage storage;
    private final Gson gson;

    public UnifiedSdkConfigSource(@NonNull KeyValueStorage storage, @NonNull Gson gson) {
        this.storage = storage;
        this.gson = gson;
    }

    /**
     * The last session that was started; null if none was stored.
     */
    @NonNull
    public Task<SessionConfig> loadLastStart() {
        // With nothing stored, getString gives null and Gson's fromJson on a null string gives
        // null, so the task completes with a null result rather than an error.
        return Task.call(() -> gson.fromJson(storage.getString(KEY_LAST_START, null), SessionConfig.class));
    }

    public void storeLastStart(@NonNull SessionConfig config) {
        // Overwrites the earlier session, so only the latest one is kept.
        putString(KEY_LAST_START, gson.toJson(config));
    }

    /**
     * The notification config set through update; null if none was stored.
     */
    @NonNull
    public Task<SdkNotificationConfig> loadNotification() {
        return Task.call(() -> gson.fromJson(storage.getString(KEY_NOTIFICATION, null), SdkNotificationConfig.class));
    }

    public void storeNotification(@NonNull SdkNotificationConfig config) {
        putString(KEY_NOTIFICATION, gson.toJson(config));
    }

    public void setUseFallbackUrls(boolean enabled) {
        storage.edit().putBoolean(KEY_FALLBACK_URLS, enabled).apply();
    }

    public boolean isUseFallbackUrls() {
        // Fallback URLs stay off until they are set.
        return storage.getBoolean(KEY_FALLBACK_URLS, false);
    }

    public void setAnalyticsEnabled(boolean enabled) {
        storage.edit().putBoolean(KEY_ANALYTICS, enabled).apply();
    }

    public boolean isAnalyticsEnabled() {
        // Analytics defaults to on, unlike the other boolean settings here, which default to off.
        return storage.getBoolean(KEY_ANALYTICS, true);
    }

    public void setLoggingLevel(int level) {
        // Stored as a long and narrowed back on read, so any int level comes back unchanged.
        storage.edit().putLong(KEY_LOGGING_LEVEL, level).apply();
    }

    public int getLoggingLevel() {
        // Defaults to Log.INFO when nothing is stored.
        return (int) storage.getLong(KEY_LOGGING_LEVEL, Log.INFO);
    }

    public void setLogTags(@NonNull List<String> tags) {
        putString(KEY_LOG_TAGS, gson.toJson(tags));
    }

    @NonNull
    public List<String> getLogTags() {
        return readList(KEY_LOG_TAGS, new TypeToken<List<String>>() { });
    }

    public void setReconnectionEnabled(boolean enabled) {
        storage.edit().putBoolean(KEY_RECONNECTION, enabled).apply();
    }

    public boolean isReconnectionEnabled() {
        return storage.getBoolean(KEY_RECONNECTION, false);
    }

    public void setCallbackMode(@NonNull UnifiedSdkConfig.CallbackMode mode) {
        putString(KEY_CALLBACK_MODE, mode.name());
    }

    @NonNull
    public UnifiedSdkConfig.CallbackMode getCallbackMode() {
        // The default is UI; valueOf throws IllegalArgumentException if the stored string is not a
        // CallbackMode name.
        return UnifiedSdkConfig.CallbackMode.valueOf(
                storage.getString(KEY_CALLBACK_MODE, UnifiedSdkConfig.CallbackMode.UI.name()));
    }

    public void storeTransports(@NonNull List<TransportConfig> transports) {
        // Replaces the whole list. Storing an empty list makes loadTransports empty again, and
        // VpnConfigProvider then keeps the manifest's default transport.
        putString(KEY_TRANSPORTS, gson.toJson(transports));
    }

    /**
     * The transports set through update; empty if none were stored.
     */
    @NonNull
    public List<TransportConfig> loadTransports() {
        return readList(KEY_TRANSPORTS, new TypeToken<List<TransportConfig>>() { });
    }

    private void putString(String key, String value) {
        storage.edit().putString(key, value).apply();
    }

    @NonNull
    private <T> List<T> readList(String key, TypeToken<List<T>> type) {
        // The anonymous TypeToken subclass made at each call site keeps the concrete element type
        // at runtime, so Gson builds, e.g., a list of TransportConfig rather than a list of maps.
        List<T> result = gson.fromJson(storage.getString(key, null), type.getType());
        // A missing key gives null from Gson, which is turned into a new mutable empty list.
        return result == null ? new ArrayList<>() : result;
    }
}
