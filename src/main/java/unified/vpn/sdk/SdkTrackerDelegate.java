package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Optional receiver of every tracked event, named by class spec in the tracker config (a public
 * no-arg or Context constructor).
 */
public interface SdkTrackerDelegate {

    void track(@NonNull String event, @NonNull Map<String, Object> properties);
}
