/*
 * Holds the notification title and message, either of which may be null, built through Builder.
 * Builder leaves unset fields null. The SerializedName keys fix the JSON names Gson reads and
 * writes, so renaming the Java fields does not change stored data.
 */
package unified.vpn.sdk;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * What the VPN notification shows: its title and a message. Stored as JSON by
 * UnifiedSdkConfigSource.
 */
public class SdkNotificationConfig {

    @SerializedName("title")
    @Nullable
    private final String title;
    @SerializedName("message")
    @Nullable
    private final String message;

    SdkNotificationConfig(@Nullable String title, @Nullable String message) {
        this.title = title;
        this.message = message;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    public static class Builder {
        private String title;
        private String message;

        public Builder title(@Nullable String title) {
            this.title = title;
            return this;
        }

        public Builder message(@Nullable String message) {
            this.message = message;
            return this;
        }

        /**
         * Passes through whatever was set, so a builder with no calls yields a config whose
         * getters both return null.
         */
        public SdkNotificationConfig build() {
            return new SdkNotificationConfig(title, message);
        }
    }
}
