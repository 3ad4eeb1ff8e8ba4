package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * Posted on the EventBus after a new notification config is stored, so the notification is redrawn.
 */
public class NotificationUpdateEvent {

    @NonNull
    private final SdkNotificationConfig config;

    public NotificationUpdateEvent(@NonNull SdkNotificationConfig config) {
        this.config = config;
    }

    @NonNull
    public SdkNotificationConfig getConfig() {
        return config;
    }
}
