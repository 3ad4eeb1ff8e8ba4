package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * Turns the errors of backend and VPN calls into the VpnException that callbacks receive.
 */
class ExceptionExtensions {

    @NonNull
    static VpnException exceptionFromApi(@NonNull Exception e) {
        return VpnException.cast(e);
    }
}
