package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base of the errors that the SDK reports; may carry tracking params for connection reports.
 */
public class VpnException extends Exception {

    @Nullable
    private transient Bundle trackingParams;

    public VpnException(String message) {
        super(message);
    }

    public VpnException(Throwable cause) {
        super(cause);
    }

    public VpnException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A VpnException is returned as it is; any other throwable is wrapped.
     */
    @NonNull
    public static VpnException cast(@NonNull Throwable throwable) {
        if (throwable instanceof VpnException) {
            return (VpnException) throwable;
        }
        return new VpnException(throwable);
    }

    @NonNull
    public static VpnException castVpnException(@NonNull Throwable throwable) {
        return cast(throwable);
    }

    /**
     * Attaches the tracking data to the error (as a VpnException) so a later report can read it.
     */
    @NonNull
    public static Exception addTrackingParamsToException(@NonNull Exception exception, @Nullable Bundle params) {
        VpnException vpnException = cast(exception);
        if (params != null) {
            if (vpnException.trackingParams == null) {
                vpnException.trackingParams = new Bundle();
            }
            vpnException.trackingParams.putAll(params);
        }
        return vpnException;
    }

    /**
     * Copies the tracking data that the error carries into the report extras.
     */
    @Nullable
    public static Exception handleTrackingException(@Nullable Exception exception, @NonNull Bundle extras) {
        if (exception instanceof VpnException && ((VpnException) exception).trackingParams != null) {
            extras.putAll(((VpnException) exception).trackingParams);
        }
        return exception;
    }
}
