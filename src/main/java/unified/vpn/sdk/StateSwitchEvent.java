package unified.vpn.sdk;

import android.util.Pair;

/**
 * Bus event: the session of the given client left the given state without a stop.
 */
public class StateSwitchEvent {

    private final Pair<VpnState, ClientInfo> state;

    public StateSwitchEvent(Pair<VpnState, ClientInfo> state) {
        this.state = state;
    }

    public Pair<VpnState, ClientInfo> getState() {
        return state;
    }
}
