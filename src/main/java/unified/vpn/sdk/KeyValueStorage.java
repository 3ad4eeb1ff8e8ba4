package unified.vpn.sdk;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's persistent settings, over one AsyncSharedPreferences file.
 */
public class KeyValueStorage {

    private final AsyncSharedPreferences preferences;
    // The preferences hold their listeners weakly, so live observations are kept here.
    private final Set<SharedPreferences.OnSharedPreferenceChangeListener> observers = ConcurrentHashMap.newKeySet();

    KeyValueStorage(@NonNull AsyncSharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(@NonNull String key, @Nullable String def) {
        return preferences.getString(key, def);
    }

    public long getLong(@NonNull String key, long def) {
        return preferences.getLong(key, def);
    }

    public boolean getBoolean(@NonNull String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    @NonNull
    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    /**
     * The listener is told of each change to the key (on the main thread for writes made
     * elsewhere) until the subscription is cancelled.
     */
    @NonNull
    public ObservableSubscription observeChanges(@NonNull String key, @NonNull ObservableListener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener observer = (prefs, changedKey) -> {
            if (key.equals(changedKey)) {
                listener.onChange();
            }
        };
        observers.add(observer);
        preferences.registerOnSharedPreferenceChangeListener(observer);
        return () -> {
            observers.remove(observer);
            preferences.unregisterOnSharedPreferenceChangeListener(observer);
        };
    }
}
