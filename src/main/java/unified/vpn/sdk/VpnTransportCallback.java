package unified.vpn.sdk;

import android.os.Parcelable;

/**
 * What a running transport tells the VPN daemon.
 */
public interface VpnTransportCallback {

    void onTrafficUpdate(long downloadBytes, long uploadBytes);

    void onVpnCall(Parcelable parcelable);

    void onVpnTransportConnected();

    void onVpnTransportDisconnected(VpnTransportException e);
}
