package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One tunnel. start answers through the callback: connected, traffic, and disconnected with the
 * cause, both when it cannot connect and when a connected tunnel drops. stop never calls back.
 */
public interface VpnTransport {

    void start(@NonNull VpnServiceCredentials credentials, @NonNull VpnTransportCallback callback);

    void stop();

    /**
     * The config the transport was started with, or null before start.
     */
    @Nullable
    String getLastConfig();

    @NonNull
    ConnectionStatus getConnectionStatus();
}
