package unified.vpn.sdk;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * The VPN of one carrier: starts and stops sessions through the daemon, naming the carrier, its
 * client info and the session config in the start params, and answers callbacks on the executor.
 */
class CarrierVpn {

    private final RemoteVpnBolts remoteVpn;
    private final ClientInfo clientInfo;
    private final UnifiedSdkConfigSource configSource;
    private final Executor executor;
    private final Gson gson = new Gson();
    private volatile boolean started;

    CarrierVpn(Context context,
               RemoteVpnBolts remoteVpn,
               BackendBolts backend,
               ClientInfo clientInfo,
               UnifiedSdkConfigSource configSource,
               EventBus eventBus,
               SwitcherParametersReader switcherParametersReader,
               Executor executor) {
        this.remoteVpn = remoteVpn;
        this.clientInfo = clientInfo;
        this.configSource = configSource;
        this.executor = executor;
    }

    /**
     * A session is stored once its start has succeeded, so a reconnection can start it again.
     */
    public void start(@NonNull SessionConfig config, @NonNull CompletableCallback callback) {
        SessionConfig session = withTransport(config);
        Bundle extras = new Bundle();
        extras.putString(CredentialsContentProvider.KEY_CARRIER_ID, clientInfo.getCarrierId());
        extras.putString(VpnDaemon.KEY_TRANSPORT, session.getTransport());
        extras.putString(SwitcherParametersReader.KEY_CLIENT_INFO, gson.toJson(clientInfo));
        extras.putString(SwitcherParametersReader.KEY_SESSION_CONFIG, gson.toJson(session));
        started = true;
        remoteVpn.start(session.getVirtualLocation(), session.getReason(), session.getAppPolicy(), extras)
                .continueWith(task -> {
                    if (!task.isFaulted()) {
                        configSource.storeLastStart(config);
                    }
                    return BoltsExtensions.<Void>callbackContinue(callback).then(task);
                }, executor);
    }

    /**
     * A config that names no transport gets the one the daemon will use: the first stored
     * transport, else the default.
     */
    @NonNull
    private SessionConfig withTransport(@NonNull SessionConfig config) {
        if (!config.getTransport().isEmpty()) {
            return config;
        }
        List<TransportConfig> transports = configSource.loadTransports();
        return new SessionConfig.Builder()
                .withVirtualLocation(config.getVirtualLocation())
                .withReason(config.getReason())
                .withPolicy(config.getAppPolicy())
                .withTransport(transports.isEmpty() ? VpnConfigProvider.DEFAULT_TRANSPORT : transports.get(0).getName())
                .build();
    }

    public void stop(@NonNull String reason, @NonNull CompletableCallback callback) {
        started = false;
        remoteVpn.stop(reason).continueWith(BoltsExtensions.callbackContinue(callback), executor);
    }

    /**
     * Stops the running session, whatever its state, and starts the given one.
     */
    public void restart(@NonNull SessionConfig config, @NonNull CompletableCallback callback) {
        remoteVpn.stop("restart").continueWith(task -> {
            start(config, callback);
            return null;
        });
    }

    public void updateConfig(@NonNull SessionConfig config, @NonNull CompletableCallback callback) {
        restart(config, callback);
    }

    public void getStartTimestamp(@NonNull Callback<Long> callback) {
        remoteVpn.getStartTimestamp().continueWith(BoltsExtensions.callbackContinue(callback), executor);
    }

    /**
     * The SDK instance goes away: a session it started is stopped.
     */
    public void clear() {
        if (started) {
            stop("clear", CompletableCallback.EMPTY);
        }
    }
}
