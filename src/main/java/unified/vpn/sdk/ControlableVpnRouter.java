/*
 * Wraps another VpnRouter and forwards socket bypass requests to it only while allowBypass is
 * true. Otherwise both overloads return false without calling the wrapped router. The flag can be
 * changed after construction through setAllowBypass.
 */
package unified.vpn.sdk;

import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

class ControlableVpnRouter implements VpnRouter {

    private final VpnRouter vpnRouter;
    private boolean allowBypass;
    @SuppressWarnings("FieldCanBeLocal")
    private String tag;

    public ControlableVpnRouter(boolean allowBypass, VpnRouter vpnRouter, String tag) {
        this.allowBypass = allowBypass;
        this.vpnRouter = vpnRouter;
        this.tag = tag;
    }

    @Override
    public boolean bypassSocket(int socket) {
        if (allowBypass) {
            return vpnRouter.bypassSocket(socket);
        } else {
            return false;
        }
    }

    @Override
    public boolean bypassSocket(@NonNull ParcelFileDescriptor socket) {
        if (allowBypass) {
            return vpnRouter.bypassSocket(socket);
        } else {
            return false;
        }
    }

    public void setAllowBypass(boolean allowBypass) {
        this.allowBypass = allowBypass;
    }
}
