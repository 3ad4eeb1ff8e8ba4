package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * Options of one SDK instance: the thread its callbacks run on.
 */
public class UnifiedSdkConfig {

    private final CallbackMode mode;

    private UnifiedSdkConfig(CallbackMode mode) {
        this.mode = mode;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public CallbackMode getMode() {
        return mode;
    }

    /**
     * UI: callbacks run on the main thread. BACKGROUND: on one SDK background thread.
     */
    public enum CallbackMode {
        UI,
        BACKGROUND
    }

    public static class Builder {
        private CallbackMode mode = CallbackMode.UI;

        public Builder mode(@NonNull CallbackMode mode) {
            this.mode = mode;
            return this;
        }

        @NonNull
        public UnifiedSdkConfig build() {
            return new UnifiedSdkConfig(mode);
        }
    }
}
