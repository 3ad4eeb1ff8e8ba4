/*
 * An immutable snapshot made only through Builder, which copies its values into the constructor.
 * Builder seeds every NonNull field with a default: the idle state, an empty SessionConfig, empty
 * strings and a server info with empty ip and country. So build() with no calls still meets the
 * getters' annotations. Client info, credentials and connection status stay null unless set.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What getStatus reports about the current or last VPN session.
 */
public class SessionInfo {

    private final VpnState state;
    private final SessionConfig sessionConfig;
    private final String config;
    private final ClientInfo clientInfo;
    private final String carrier;
    private final String transport;
    private final SwitcherCredentials credentials;
    private final String transportConfig;
    private final ConnectionStatus connectionStatus;
    private final ConnectedServerInfo connectedServerInfo;

    /**
     * Reads the builder's fields once, so changing the builder after build() does not alter this
     * SessionInfo, though the objects both refer to are shared.
     */
    SessionInfo(Builder builder) {
        this.state = builder.state;
        this.sessionConfig = builder.sessionConfig;
        this.config = builder.config;
        this.clientInfo = builder.clientInfo;
        this.carrier = builder.carrier;
        this.transport = builder.transport;
        this.credentials = builder.credentials;
        this.transportConfig = builder.transportConfig;
        this.connectionStatus = builder.connectionStatus;
        this.connectedServerInfo = builder.connectedServerInfo;
    }

    @NonNull
    public VpnState getState() {
        return state;
    }

    @NonNull
    public SessionConfig getSessionConfig() {
        return sessionConfig;
    }

    @NonNull
    public String getConfig() {
        return config;
    }

    @Nullable
    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    @NonNull
    public String getCarrier() {
        return carrier;
    }

    @NonNull
    public String getTransport() {
        return transport;
    }

    @Nullable
    public SwitcherCredentials getCredentials() {
        return credentials;
    }

    @NonNull
    public String getTransportConfig() {
        return transportConfig;
    }

    @Nullable
    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    @NonNull
    public ConnectedServerInfo getConnectedServerInfo() {
        return connectedServerInfo;
    }

    @NonNull
    @Override
    public String toString() {
        // Calls into connectedServerInfo directly, which relies on it being non-null; Builder's
        // default ensures that unless withConnectedServerInfo was given null. Config, client info
        // and credentials are left out of the text.
        return "SessionInfo{state=" + state + ", carrier='" + carrier + "', transport='" + transport
                + "', server=" + connectedServerInfo.getIp() + '/' + connectedServerInfo.getCountry()
                + ", sessionConfig=" + sessionConfig + '}';
    }

    public static class Builder {
        private VpnState state = VpnState.IDLE;
        private SessionConfig sessionConfig = SessionConfig.empty();
        private String config = "";
        private ClientInfo clientInfo;
        private String carrier = "";
        private String transport = "";
        private SwitcherCredentials credentials;
        private String transportConfig = "";
        /**
         * Has no default, matching the Nullable getter, although withStatus takes a NonNull value.
         */
        private ConnectionStatus connectionStatus;
        /**
         * Lets getConnectedServerInfo and toString work before any server is known.
         */
        private ConnectedServerInfo connectedServerInfo = new ConnectedServerInfo("", "");

        public Builder withState(@NonNull VpnState state) {
            this.state = state;
            return this;
        }

        public Builder withSessionConfig(@NonNull SessionConfig sessionConfig) {
            this.sessionConfig = sessionConfig;
            return this;
        }

        public Builder withConfig(@NonNull String config) {
            this.config = config;
            return this;
        }

        public Builder withClientInfo(@Nullable ClientInfo clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }

        public Builder withCarrier(@NonNull String carrier) {
            this.carrier = carrier;
            return this;
        }

        public Builder withTransport(@NonNull String transport) {
            this.transport = transport;
            return this;
        }

        public Builder withCredentials(@Nullable SwitcherCredentials credentials) {
            this.credentials = credentials;
            return this;
        }

        public Builder withTransportConfig(@NonNull String transportConfig) {
            this.transportConfig = transportConfig;
            return this;
        }

        public Builder withStatus(@NonNull ConnectionStatus connectionStatus) {
            this.connectionStatus = connectionStatus;
            return this;
        }

        public Builder withConnectedServerInfo(@NonNull ConnectedServerInfo connectedServerInfo) {
            this.connectedServerInfo = connectedServerInfo;
            return this;
        }

        @NonNull
        public SessionInfo build() {
            // Each call makes a new SessionInfo from the builder's current values, so one builder
            // can yield several snapshots.
            return new SessionInfo(this);
        }
    }
}
