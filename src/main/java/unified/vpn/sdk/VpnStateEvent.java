package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Bus event: the VPN state changed, with the error that caused it, if any.
 */
public class VpnStateEvent {

    private final VpnState vpnState;
    @Nullable
    private final VpnException error;

    public VpnStateEvent(@NonNull VpnState vpnState, @Nullable VpnException error) {
        this.vpnState = vpnState;
        this.error = error;
    }

    @NonNull
    public VpnState getVpnState() {
        return vpnState;
    }

    @Nullable
    public VpnException getError() {
        return error;
    }
}
