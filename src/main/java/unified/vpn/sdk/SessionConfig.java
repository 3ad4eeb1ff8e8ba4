/*
 * Carries the location, reason, transport and app policy of a session start. Fields absent from
 * stored JSON stay null after Gson reads them, so every getter substitutes a fallback. Builder
 * instead starts each field with its own default.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * What a caller starts a VPN session with. Gson-serialisable, so the last start can be stored.
 */
public class SessionConfig {

    @SerializedName("virtual_location")
    private String virtualLocation;
    @SerializedName("reason")
    private String reason;
    @SerializedName("transport")
    private String transport;
    @SerializedName("app_policy")
    private AppPolicy appPolicy;

    SessionConfig(String virtualLocation, String reason, String transport, AppPolicy appPolicy) {
        this.virtualLocation = virtualLocation;
        this.reason = reason;
        this.transport = transport;
        this.appPolicy = appPolicy;
    }

    /**
     * Built from a Builder with no calls, so the reason is "m_other" and the location is the
     * optimal country, not null.
     */
    @NonNull
    public static SessionConfig empty() {
        return new Builder().build();
    }

    /**
     * Empty means the optimal location.
     */
    @NonNull
    public String getVirtualLocation() {
        return virtualLocation != null ? virtualLocation : UnifiedSdk.COUNTRY_OPTIMAL;
    }

    @NonNull
    public String getReason() {
        return reason != null ? reason : "";
    }

    /**
     * Empty means the transport of the current VPN service config.
     */
    @NonNull
    public String getTransport() {
        return transport != null ? transport : "";
    }

    @NonNull
    public AppPolicy getAppPolicy() {
        return appPolicy != null ? appPolicy : AppPolicy.forAll();
    }

    /**
     * The only mutator: it changes this instance in place, so every holder of the same
     * SessionConfig sees the new reason.
     */
    public void updateReason(String reason) {
        this.reason = reason;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the raw fields, so a null field shows as null here while its getter returns a
        // fallback; the app policy is left out.
        return "SessionConfig{virtualLocation='" + virtualLocation + "', reason='" + reason
                + "', transport='" + transport + "'}";
    }

    public static class Builder {
        private String virtualLocation = UnifiedSdk.COUNTRY_OPTIMAL;
        /**
         * Differs from getReason's empty-string fallback, which applies only when the field is
         * null, for example after updateReason(null).
         */
        private String reason = "m_other";
        private String transport = "";
        private AppPolicy appPolicy = AppPolicy.forAll();

        public Builder withVirtualLocation(@NonNull String virtualLocation) {
            this.virtualLocation = virtualLocation;
            return this;
        }

        public Builder withReason(@NonNull String reason) {
            this.reason = reason;
            return this;
        }

        public Builder withTransport(@NonNull String transport) {
            this.transport = transport;
            return this;
        }

        public Builder withPolicy(@NonNull AppPolicy appPolicy) {
            this.appPolicy = appPolicy;
            return this;
        }

        @NonNull
        public SessionConfig build() {
            return new SessionConfig(virtualLocation, reason, transport, appPolicy);
        }
    }
}
