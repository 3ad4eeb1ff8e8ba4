package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * The session config that a start was made with, as the credentials carry it back.
 */
public class SwitcherStartConfig {

    private final SessionConfig sessionConfig;

    public SwitcherStartConfig(@NonNull SessionConfig sessionConfig) {
        this.sessionConfig = sessionConfig;
    }

    @NonNull
    public SessionConfig getSessionConfig() {
        return sessionConfig;
    }
}
