/*
 * Declares the session control of one SDK instance: start, restart, config update and stop, each
 * finishing through a callback, plus an asynchronous read of the session's start time.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * VPN session of one SDK instance.
 */
public interface Vpn {

    void start(@NonNull SessionConfig config, @NonNull CompletableCallback callback);

    void restart(@NonNull SessionConfig config, @NonNull CompletableCallback callback);

    void updateConfig(@NonNull SessionConfig config, @NonNull CompletableCallback callback);

    void stop(@NonNull String reason, @NonNull CompletableCallback callback);

    void getStartTimestamp(@NonNull Callback<Long> callback);
}
