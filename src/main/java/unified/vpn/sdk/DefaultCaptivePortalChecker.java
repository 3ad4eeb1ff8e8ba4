/*
 * Scans every network that ConnectivityManager knows. It reports an error through the callback if
 * any network has the captive-portal capability, and otherwise completes.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Asks ConnectivityManager whether a network is behind a captive portal that is not yet signed in.
 */
public class DefaultCaptivePortalChecker implements CaptivePortalChecker {

    @Override
    public void checkCaptivePortal(@NonNull Context context, @NonNull VpnRouter vpnRouter,
                                   @NonNull CompletableCallback callback, @NonNull Bundle extras) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the scan cannot run, and the check counts as passed.
        if (connectivityManager != null) {
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                // Networks whose capabilities are null are skipped. The first portal found returns
                // at once, so the callback gets exactly one call either way.
                if (capabilities != null
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
                    callback.error(new VpnException("Captive portal detected"));
                    return;
                }
            }
        }
        callback.complete();
    }
}
