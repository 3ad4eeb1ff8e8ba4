package unified.vpn.sdk;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Used when no notification config is stored: the app's name as title and the state as text.
 */
class FallbackNotificationDelegate implements NotificationDelegate {

    @NonNull
    @Override
    public Notification create(@NonNull Context context, @Nullable SdkNotificationConfig config,
                               @NonNull VpnState state, long trafficRx, long trafficTx,
                               long speedRx, long speedTx, @Nullable NotificationDelegate fallbackDelegate) {
        return DefaultNotificationDelegate.build(context, DefaultNotificationDelegate.appLabel(context),
                DefaultNotificationDelegate.stateText(state, trafficRx, trafficTx, speedRx, speedTx));
    }
}
