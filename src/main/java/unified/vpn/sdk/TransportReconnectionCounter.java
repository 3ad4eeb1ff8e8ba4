/*
 * Counts reconnection attempts per transport key, with unseen keys starting at zero. Any VPN
 * connect or disconnect clears all counts.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

class TransportReconnectionCounter {

    private final Map<String, Integer> attemptCount = new HashMap<>();

    public int getAttemptsForTransport(@NonNull String key) {
        Integer count = attemptCount.get(key);
        if (count == null) {
            return 0;
        } else {
            return count;
        }
    }

    public void onVpnConnected() {
        attemptCount.clear();
    }

    public void onVpnDisconnected() {
        attemptCount.clear();
    }

    /**
     * For example, two calls with the same key between clears make getAttemptsForTransport return
     * 2.
     */
    public void trackAttemptForTransport(@NonNull String key) {
        int attemptsForTransport = getAttemptsForTransport(key);
        attemptCount.put(key, attemptsForTransport + 1);
    }
}
