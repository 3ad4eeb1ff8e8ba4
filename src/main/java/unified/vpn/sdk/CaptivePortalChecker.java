package unified.vpn.sdk;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Checks, before a session connects, that the network is not held by a captive portal: completes
 * the callback when it is not, and reports an error when it is.
 */
public interface CaptivePortalChecker {

    void checkCaptivePortal(@NonNull Context context, @NonNull VpnRouter vpnRouter,
                            @NonNull CompletableCallback callback, @NonNull Bundle extras);
}
