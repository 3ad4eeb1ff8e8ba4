/*
 * Persists reconnect state in the "ReconnectManager" preferences file: a scheduled flag plus the
 * last connect timestamp and its version. Reads fall back to 0 or false when a key was never
 * written. Writes use apply, so they land in memory at once and reach disk asynchronously.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.content.SharedPreferences;

class ReconnectionPrefsImpl implements ReconnectionPrefs {

    static final String RECONNECT_MANAGER_PREF_NAME = "ReconnectManager";
    static final String RECONNECTION_SCHEDULED_PREF_KEY = "reconnection_scheduled";
    private static final String VPN_CONNECTED_VERSION_PREF_KEY = "vpn_connected_pref_version";
    private static final String VPN_CONNECTED_PREF_KEY = "vpn_connected_pref";

    private final SharedPreferences preferences;

    ReconnectionPrefsImpl(Context context) {
        this.preferences = AsyncSharedPreferences
                .newInstance(context, RECONNECT_MANAGER_PREF_NAME);

    }

    @Override
    public long getConnectTs() {
        // A result of 0 means no connect was ever recorded, not a real timestamp.
        return preferences.getLong(VPN_CONNECTED_PREF_KEY, 0);
    }

    @Override
    public long getConnectVersion() {
        return preferences.getLong(VPN_CONNECTED_VERSION_PREF_KEY, 0);
    }

    @Override
    public boolean isScheduled() {
        return preferences.getBoolean(RECONNECTION_SCHEDULED_PREF_KEY, false);
    }

    @Override
    public void setScheduled(boolean isScheduled) {
        // Only the flag changes; the timestamp and version keys are left as they are.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(RECONNECTION_SCHEDULED_PREF_KEY, isScheduled);
        editor.apply();
    }

    @Override
    public void updateConnect(long lastConnectTs, long version) {
        // The timestamp and version go through one editor, so a single apply stores them together
        // and readers never see just one of them updated.
        preferences.edit()
                .putLong(VPN_CONNECTED_PREF_KEY, lastConnectTs)
                .putLong(VPN_CONNECTED_VERSION_PREF_KEY, version)
                .apply();
    }
}
