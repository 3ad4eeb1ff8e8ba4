package unified.vpn.sdk;

import android.os.Parcelable;

/**
 * Receives the calls that the VPN side sends to the app.
 */
public interface VpnCallback {

    void onVpnCall(Parcelable parcelable);
}
