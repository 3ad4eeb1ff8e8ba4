package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * Decides whether a dropped session may be reconnected after this error. Named by class spec in
 * the reconnect settings; needs a public no-arg constructor.
 */
public interface ReconnectExceptionHandler {

    /**
     * @param attempt reconnections already made for the transport since it last connected
     */
    boolean canHandleException(@NonNull VpnException e, int attempt);
}
