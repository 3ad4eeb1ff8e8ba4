/*
 * Carries everything one transport start needs, set once in the constructor and never reassigned.
 * The fields are final references only, so the Bundles and the domain map stay mutable, and any
 * change made through them is seen by every holder.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * The credentials a session starts its transport with.
 */
public class VpnServiceCredentials {

    @NonNull
    public final AppPolicy appPolicy;
    @NonNull
    public final Bundle vpnParams;
    /**
     * The transport config, e.g. the endpoint it connects to.
     */
    @NonNull
    public final String config;
    /**
     * Milliseconds a transport may take to connect.
     */
    public final int connectionTimeout;
    /**
     * Read by SwitcherParametersReader: client info, start config and the servers.
     */
    @NonNull
    public final Bundle customParams;
    @NonNull
    public final ConnectionAttemptId connectionAttemptId;
    @NonNull
    public final Bundle trackingData;
    @NonNull
    private final Map<String, String> domainMap;
    @NonNull
    public final String pkiCert;

    /**
     * Stores each argument as given, with no copying and no checks, so callers must pass the
     * non-null values the annotations promise.
     */
    public VpnServiceCredentials(@NonNull AppPolicy appPolicy,
                                 @NonNull Bundle vpnParams,
                                 @NonNull String config,
                                 int connectionTimeout,
                                 @NonNull Bundle customParams,
                                 @NonNull ConnectionAttemptId connectionAttemptId,
                                 @NonNull Bundle trackingData,
                                 @NonNull Map<String, String> domainMap,
                                 @NonNull String pkiCert) {
        this.appPolicy = appPolicy;
        this.vpnParams = vpnParams;
        this.config = config;
        this.connectionTimeout = connectionTimeout;
        this.customParams = customParams;
        this.connectionAttemptId = connectionAttemptId;
        this.trackingData = trackingData;
        this.domainMap = domainMap;
        this.pkiCert = pkiCert;
    }

    @NonNull
    public Map<String, String> getDomainMap() {
        // Returns the stored map itself, not a copy; the field is private, yet callers can still
        // edit its entries through this.
        return domainMap;
    }
}
