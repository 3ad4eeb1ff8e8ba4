/*
 * Wraps a VpnStateListener. Errors are always forwarded; a state change is forwarded only when it
 * differs from the last state forwarded. A wrapper equals another wrapper whose delegate is equal,
 * or the exact raw listener instance it wraps.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

public class StateVpnListener implements VpnStateListener {

    private final VpnStateListener delegate;
    /**
     * Null before the first change, so the first non-null state is always forwarded.
     */
    private VpnState lastState = null;

    public StateVpnListener(VpnStateListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof StateVpnListener) {
            StateVpnListener that = (StateVpnListener) o;
            return delegate.equals(that.delegate);
        } else if (o instanceof VpnStateListener) {
            VpnStateListener that = (VpnStateListener) o;
            return delegate == that;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public void vpnError(@NonNull VpnException e) {
        delegate.vpnError(e);
    }

    @Override
    public void vpnStateChanged(VpnState state) {
        // The check and the update happen under one lock, so two threads reporting the same new
        // state forward it just once.
        synchronized (this) {
            if (this.lastState != state) {
                this.lastState = state;
                delegate.vpnStateChanged(state);
            }
        }
    }
}
