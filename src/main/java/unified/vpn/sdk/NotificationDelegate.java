package unified.vpn.sdk;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Builds the VPN status notification from the notification config, the state, the byte totals and
 * the per-second speeds. The fallback delegate may be used when this one cannot build it.
 */
public interface NotificationDelegate {

    @NonNull
    Notification create(@NonNull Context context,
                        @Nullable SdkNotificationConfig config,
                        @NonNull VpnState state,
                        long trafficRx,
                        long trafficTx,
                        long speedRx,
                        long speedTx,
                        @Nullable NotificationDelegate fallbackDelegate);
}
