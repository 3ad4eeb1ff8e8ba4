/*
 * Public entry point of the SDK: an interface for per-instance service proxies, plus static
 * helpers over one process-wide UnifiedSdkGlobal. init must run first, since it configures
 * dependencies and creates the global state. Named instances live in SDK_MAP; each is created on
 * the first getInstance call with client info, registered with the global, and removed by
 * clearInstance. Listener helpers add callbacks to the global's locked lists, and state and
 * traffic queries go to its remote VPN and answer on CALLBACK_EXECUTOR.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;
import com.anchorfree.toolkit.utils.ObjectHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface UnifiedSdk {

    /**
     * Name used by every getInstance overload that takes no explicit name.
     */
    String DEFAULT = "[vpnAccess]";

    /**
     * Provide implementation of Config service api
     *
     * @return {@link Config} rpc interface proxy
     */
    Config getConfig();

    Backend getBackend();

    /**
     * Provide implementation of Vpn service api
     *
     * @return {@link Vpn} rpc interface proxy
     */
    Vpn getVpn();


    /**
     * Provide implementation of Cnl service api
     *
     * @return {@link Cnl} rpc interface proxy
     */
    Cnl getCnl();

    /**
     * Provide implementation of RemoteConfig service api
     *
     * @return {@link RemoteConfig} rpc interface proxy
     */
    RemoteConfig getRemoteConfig();

    void getInfo(@NonNull Callback<SdkInfo> callback);

    static UnifiedSdk getInstance(ClientInfo clientInfo) {
        // Uses a config built from a builder with no options set.
        return getInstance(clientInfo, UnifiedSdkConfig.newBuilder().build());
    }

    static UnifiedSdk getInstance(ClientInfo clientInfo, UnifiedSdkConfig config) {
        return getInstance(DEFAULT, clientInfo, config);
    }

    String COUNTRY_OPTIMAL = "";

    /**
     * Registry of live instances by name. Writers also lock on the map itself, so lookup, creation
     * and registration happen as one step.
     */
    Map<String, UnifiedSdk> SDK_MAP = new ConcurrentHashMap<>();

    static UnifiedSdk getInstance() {
        return getInstance(UnifiedSdk.DEFAULT);
    }

    static void clearInstance(String sdkName) {
        synchronized (SDK_MAP) {
            UnifiedSdk unifiedSdk = SDK_MAP.remove(sdkName);
            if (unifiedSdk != null) {
                // Only an instance that was present is cleared, but the name is unregistered from
                // the global either way.
                unifiedSdk.clear();
            }
        }
        UnifiedSdkGlobal.getInstance().unregister(sdkName);
    }

    static void clearInstances() {
        synchronized (SDK_MAP) {
            // Removing keys during this loop is allowed because ConcurrentHashMap iterators are
            // weakly consistent. The nested lock taken in clearInstance is reentrant.
            for (String key : SDK_MAP.keySet()) {
                clearInstance(key);
            }
        }
    }

    /**
     * Called by clearInstance after the instance has left SDK_MAP.
     */
    void clear();

    static UnifiedSdk getInstance(String sdkName) {
        // Finds only instances already created through the overload that takes client info. An
        // unknown name fails with the message below.
        return ObjectHelper.requireNonNull(SDK_MAP.get(sdkName), "Cannot find initialized sdk instance with name " + sdkName);
    }

    static UnifiedSdk getInstance(String sdkName, ClientInfo clientInfo, UnifiedSdkConfig config) {
        if (UnifiedSdkGlobal.getInstance() == null) {
            throw new NotInitializedException("Call UnifiedSDK.init before using SDK");
        }
        synchronized (SDK_MAP) {
            UnifiedSdk unifiedSdk = SDK_MAP.get(sdkName);
            // An existing instance is returned unchanged, so a different clientInfo or config
            // passed for the same name is ignored.
            if (unifiedSdk == null) {
                unifiedSdk = new UnifiedSdkConcrete(clientInfo, config);
                UnifiedSdkGlobal.getInstance().registered(sdkName, clientInfo, config);
                SDK_MAP.put(sdkName, unifiedSdk);
            }
            return unifiedSdk;
        }
    }

    /**
     * Add VpnStateListener to control vpn state
     *
     * @param listener implementation of {@link VpnStateListener}
     */
    static void addVpnStateListener(VpnStateListener listener) {
        final UnifiedSdkGlobal instance = UnifiedSdkGlobal.getInstance();
        StateVpnListener stateVpnListener = new StateVpnListener(listener);
        synchronized (instance.vpnStateListeners) {
            instance.vpnStateListeners.add(stateVpnListener);
        }
        getVpnState(new Callback<VpnState>() {
            @Override
            public void success(VpnState result) {
                Task.call(() -> {
                    stateVpnListener.vpnStateChanged(result);
                    return null;
                }, UnifiedSdkGlobal.CALLBACK_EXECUTOR);
            }

            @Override
            public void failure(VpnException e) {
                Task.call(() -> {
                    stateVpnListener.vpnError(e);
                    return null;
                }, UnifiedSdkGlobal.CALLBACK_EXECUTOR);
            }
        });
    }

    /**
     * Remove VpnStateListener
     *
     * @param listener implementation of {@link VpnStateListener}
     */
    static void removeVpnStateListener(VpnStateListener listener) {
        final UnifiedSdkGlobal instance = UnifiedSdkGlobal.getInstance();
        synchronized (instance.vpnStateListeners) {
            // Removal works through equals on a fresh wrapper, so it finds the registered entry
            // only if StateVpnListener equality compares the wrapped listener.
            instance.vpnStateListeners.remove(new StateVpnListener(listener));
        }
    }


    static void addTrafficListener(TrafficListener listener) {
        final UnifiedSdkGlobal instance = UnifiedSdkGlobal.getInstance();
        synchronized (instance.trafficCallbacks) {
            instance.trafficCallbacks.add(listener);
        }
        // A new listener gets one immediate update built from the current stats, and a null result
        // sends nothing. Transmitted bytes are passed first, then received bytes.
        instance.remoteVpn.getTrafficStats()
                .continueWith(task -> {
                    TrafficStats result = task.getResult();
                    if (result != null) {
                        listener.onTrafficUpdate(result.getBytesTx(), result.getBytesRx());
                    }
                    return null;
                }, UnifiedSdkGlobal.CALLBACK_EXECUTOR);
    }

    static void removeTrafficListener(TrafficListener listener) {
        final UnifiedSdkGlobal instance = UnifiedSdkGlobal.getInstance();
        synchronized (instance.trafficCallbacks) {
            instance.trafficCallbacks.remove(listener);
        }
    }

    /**
     * Add VpnCallback
     *
     * @param listener implementation of {@link VpnCallback}
     */
    static void addVpnCallListener(VpnCallback listener) {
        final UnifiedSdkGlobal instance = UnifiedSdkGlobal.getInstance();
        synchronized (instance.vpnCallbacks) {
            instance.vpnCallbacks.add(listener);
        }

    }

    /**
     * Remove VpnCallback
     *
     * @param listener implementation of {@link VpnCallback}
     */
    static void removeVpnCallListener(VpnCallback listener) {
        final UnifiedSdkGlobal instance = UnifiedSdkGlobal.getInstance();
        synchronized (instance.vpnCallbacks) {
            instance.vpnCallbacks.remove(listener);
        }
    }

    /**
     * Initializing sdk.
     *
     * @param context {context object}
     */
    static void init(Context context) {
        // Dependencies are configured before the global is created. Until the global exists,
        // getInstance with client info throws NotInitializedException.
        UnifiedSdkDeps.configure(context);
        SdkInitProvider.global = new UnifiedSdkGlobal(context);
    }

    /**
     * Get current vpn state
     *
     * @param callback callback with the result of the current VPN session state
     */
    static void getVpnState(Callback<VpnState> callback) {
        // Each call queries the global's remote VPN afresh, and the callback runs on
        // CALLBACK_EXECUTOR.
        UnifiedSdkGlobal.getInstance().remoteVpn.getState()
                .continueWith(BoltsExtensions.callbackContinue(callback), UnifiedSdkGlobal.CALLBACK_EXECUTOR);
    }

    /**
     * Get current vpn traffic stats for both RX & TX streams
     *
     * @param callback callback with traffic stats
     */
    static void getTrafficStats(Callback<TrafficStats> callback) {
        UnifiedSdkGlobal.getInstance().remoteVpn.getTrafficStats()
                .continueWith(BoltsExtensions.callbackContinue(callback), UnifiedSdkGlobal.CALLBACK_EXECUTOR);
    }

    /**
     * Enable/disable analytics
     *
     * @param enabled enable/disable analytics
     */
    static void setAnalyticsEnabled(boolean enabled) {
        UnifiedSdkGlobal.setAnalyticsEnabled(enabled);
    }

    /**
     * Set logging level
     *
     * @param loggingLevel desired logging level
     */
    static void setLoggingLevel(int loggingLevel) {
        UnifiedSdkGlobal.setLoggingLevel(loggingLevel);
    }

    static void setReconnectionEnabled(boolean enabled) {
        UnifiedSdkGlobal.setReconnectionEnabled(enabled);
    }

    static void setUseFallbackUrls(boolean enabled) {
        // Unlike the setters above, this one goes through the global instance directly, so init
        // must already have run.
        UnifiedSdkGlobal.getInstance().setUseFallbackUrls(enabled);
    }

    static void update(UnifiedSdkConfig.CallbackMode callbackMode) {
        UnifiedSdkGlobal.update(callbackMode);
    }

    static void update(List<TransportConfig> transports, CompletableCallback callback) {
        UnifiedSdkGlobal.update(transports, callback);
    }

    static void update(List<String> logTags) {
        UnifiedSdkGlobal.update(logTags);
    }

    static void update(SdkNotificationConfig notificationConfig) {
        UnifiedSdkGlobal.update(notificationConfig);
    }

    static void getStatus(Callback<SessionInfo> callback) {
        UnifiedSdkGlobal.getInstance().getStatus(callback);
    }
}
