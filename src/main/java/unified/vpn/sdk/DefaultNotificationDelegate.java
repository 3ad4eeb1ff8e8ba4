/*
 * Builds the ongoing VPN notification. create picks the title and text, stateText formats the
 * state and traffic, and build makes the notification channel when needed and assembles the
 * notification. With no config and a fallback present, the whole job goes to the fallback.
 */
package unified.vpn.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Builds the VPN notification from the config's title and message, the state and, while
 * connected, the traffic. With no config it hands over to the fallback delegate.
 */
class DefaultNotificationDelegate implements NotificationDelegate {

    /**
     * Id of the single channel that build creates once on Android O and later and then reuses.
     */
    static final String CHANNEL_ID = "vpn_state";

    @NonNull
    @Override
    public Notification create(@NonNull Context context, @Nullable SdkNotificationConfig config,
                               @NonNull VpnState state, long trafficRx, long trafficTx,
                               long speedRx, long speedTx, @Nullable NotificationDelegate fallbackDelegate) {
        if (config == null && fallbackDelegate != null) {
            // The fallback is given null as its own fallback, so the call cannot bounce back and
            // forth.
            return fallbackDelegate.create(context, null, state, trafficRx, trafficTx, speedRx, speedTx, null);
        }
        // A missing title falls back to the app's label from its application info.
        String title = config != null && config.getTitle() != null ? config.getTitle() : appLabel(context);
        String text = stateText(state, trafficRx, trafficTx, speedRx, speedTx);
        if (config != null && config.getMessage() != null) {
            // A config message is prefixed to the state text, e.g. message "Protected" while idle
            // gives "Protected - Not connected".
            text = config.getMessage() + " - " + text;
        }
        return build(context, title, text);
    }

    static String appLabel(@NonNull Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    static String stateText(@NonNull VpnState state, long trafficRx, long trafficTx, long speedRx, long speedTx) {
        switch (state) {
            case CONNECTED:
                // Numbers are shown raw, speeds in bytes per second and totals in bytes, e.g.
                // speedRx 1200, speedTx 300, trafficRx 5000, trafficTx 800 give "Connected, down
                // 1200 B/s, up 300 B/s (5000 / 800 B)".
                return "Connected, down " + speedRx + " B/s, up " + speedTx + " B/s (" + trafficRx + " / "
                        + trafficTx + " B)";
            case CONNECTING_VPN:
                return "Connecting";
            case IDLE:
                return "Not connected";
            default:
                return state.toString();
        }
    }

    @NonNull
    static Notification build(@NonNull Context context, String title, String text) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On O and later a notification needs an existing channel; checking first avoids
            // re-creating it, and low importance keeps it silent.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, "VPN", NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Ongoing keeps the notification from being swiped away while the VPN runs.
        return builder.setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .build();
    }
}
