package unified.vpn.sdk;

import android.os.Parcelable;

/**
 * Bus event: a call from the VPN side for the registered VpnCallbacks.
 */
public class VpnCallEvent {

    private final Parcelable parcelable;

    public VpnCallEvent(Parcelable parcelable) {
        this.parcelable = parcelable;
    }

    public Parcelable getParcelable() {
        return parcelable;
    }
}
