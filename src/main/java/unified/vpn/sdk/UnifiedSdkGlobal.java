/*
 * Holds the process-wide SDK state that init creates: the listener lists, the settings source, a
 * session-info helper, and the notification service and tracker dispatcher made in the
 * constructor. VPN events from the bus go out to the listeners on CALLBACK_EXECUTOR, which follows
 * the stored callback mode. The static setters write a setting through the config source found in
 * DepsLocator and, where this process uses it, apply it at once, as with the logger level and the
 * callback executor. The constructor needs UnifiedSdkDeps.configure to have run, because it takes
 * its parts from DepsLocator.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Process-wide SDK state made by UnifiedSdk.init: the listeners registered through UnifiedSdk,
 * which get the bus's VPN events on CALLBACK_EXECUTOR, the SDK-wide settings, and the
 * notification service and tracker dispatcher that listen on the bus.
 */
public class UnifiedSdkGlobal {

    /**
     * Starts as the UI executor, so callbacks made before init run on the main thread. It is
     * volatile because update and the constructor replace it from other threads.
     */
    private static volatile Executor callbackExecutor = UnifiedSdkDeps.executor(UnifiedSdkConfig.CallbackMode.UI);

    /**
     * Runs callbacks on the executor of the callback mode last set.
     */
    static final Executor CALLBACK_EXECUTOR = command -> callbackExecutor.execute(command);

    /**
     * copy locks each of these lists while it takes a snapshot, so code that adds or removes
     * listeners must hold the same list's lock.
     */
    final List<StateVpnListener> vpnStateListeners = new ArrayList<>();
    final List<TrafficListener> trafficCallbacks = new ArrayList<>();
    final List<VpnCallback> vpnCallbacks = new ArrayList<>();
    final RemoteVpnBolts remoteVpn;
    final UnifiedSdkConfigSource configSource;

    private final Context context;
    private final SessionInfoUseCase sessionInfoUseCase;
    /**
     * Registered instances, keyed by name. The map is only touched by the synchronized registered
     * and unregister.
     */
    private final Map<String, ClientInfo> clients = new HashMap<>();

    UnifiedSdkGlobal(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        // Keeps the application context when there is one, so state that lives as long as the
        // process does not hold on to a shorter-lived context. When getApplicationContext returns
        // null, it falls back to the given context.
        this.context = appContext != null ? appContext : context;
        DepsLocator locator = DepsLocator.instance();
        remoteVpn = locator.provide(RemoteVpnBolts.class);
        configSource = locator.provide(UnifiedSdkConfigSource.class);
        EventBus eventBus = locator.provide(EventBus.class);
        sessionInfoUseCase = new SessionInfoUseCase(remoteVpn,
                locator.provide(SwitcherParametersReader.class),
                CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()));

        // Applies the stored callback mode, log level and tags before subscribing to the bus, so
        // the first event already runs on the right executor and is logged with the right
        // settings.
        callbackExecutor = UnifiedSdkDeps.executor(configSource.getCallbackMode());
        Logger.setLevel(configSource.getLoggingLevel());
        Logger.setTags(new HashSet<>(configSource.getLogTags()));
        eventBus.register(this::onEvent);

        // Neither object is kept in a field; both are given the bus and the config source here.
        new UnifiedSDKNotificationService(this.context, eventBus, configSource,
                new DefaultNotificationDelegate(), new FallbackNotificationDelegate(), new RemoteDaemonService(),
                Executors.newSingleThreadScheduledExecutor(VpnDaemon.daemonThreads("sdk-notification")));
        new TrackerDispatcher(this.context, eventBus, configSource, locator.provide(Gson.class));
    }

    public static UnifiedSdkGlobal getInstance() {
        // Null before init; requireInstance turns that case into NotInitializedException.
        return SdkInitProvider.global;
    }

    @NonNull
    static Context getContext() {
        return requireInstance().context;
    }

    @NonNull
    private static UnifiedSdkGlobal requireInstance() {
        UnifiedSdkGlobal global = getInstance();
        if (global == null) {
            throw new NotInitializedException("Call UnifiedSDK.init before using SDK");
        }
        return global;
    }

    private static UnifiedSdkConfigSource configSource() {
        // The static setters go through DepsLocator, so they need configure to have run but not a
        // constructed instance.
        return DepsLocator.instance().provide(UnifiedSdkConfigSource.class);
    }

    private void onEvent(Object event) {
        if (event instanceof VpnStateEvent) {
            VpnState state = ((VpnStateEvent) event).getVpnState();
            VpnException error = ((VpnStateEvent) event).getError();
            CALLBACK_EXECUTOR.execute(() -> {
                // The snapshot is taken inside the task, when it runs. Each listener gets the
                // state and, if the event carries an error, the error right after it, before the
                // next listener is called.
                for (StateVpnListener listener : copy(vpnStateListeners)) {
                    listener.vpnStateChanged(state);
                    if (error != null) {
                        listener.vpnError(error);
                    }
                }
            });
        } else if (event instanceof VpnTrafficEvent) {
            VpnTrafficEvent traffic = (VpnTrafficEvent) event;
            CALLBACK_EXECUTOR.execute(() -> {
                for (TrafficListener listener : copy(trafficCallbacks)) {
                    // Passed as sent bytes, then received bytes, the order that TrafficListener
                    // declares.
                    listener.onTrafficUpdate(traffic.getTx(), traffic.getRx());
                }
            });
        } else if (event instanceof VpnCallEvent) {
            VpnCallEvent call = (VpnCallEvent) event;
            CALLBACK_EXECUTOR.execute(() -> {
                for (VpnCallback callback : copy(vpnCallbacks)) {
                    callback.onVpnCall(call.getParcelable());
                }
            });
        }
    }

    /**
     * Listeners are read when the callback runs, so one removed in between is not called.
     */
    private static <T> List<T> copy(List<T> list) {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    synchronized void registered(@NonNull String name, @NonNull ClientInfo clientInfo, @NonNull UnifiedSdkConfig config) {
        clients.put(name, clientInfo);
    }

    /**
     * Drops the carrier's backend and VPN from CarrierDepsHolder once no registered instance uses
     * that carrier.
     */
    synchronized void unregister(@NonNull String name) {
        // Example: instances a and b both use carrier x. Unregistering a returns inside the loop
        // because b still uses x; unregistering b afterwards removes x from both holder maps. An
        // unknown name returns at once.
        ClientInfo clientInfo = clients.remove(name);
        if (clientInfo == null) {
            return;
        }
        String carrierId = clientInfo.getCarrierId();
        for (ClientInfo other : clients.values()) {
            if (Objects.equals(carrierId, other.getCarrierId())) {
                return;
            }
        }
        CarrierDepsHolder holder = DepsLocator.instance().provide(CarrierDepsHolder.class);
        holder.backends.remove(carrierId);
        holder.vpns.remove(carrierId);
    }

    void setUseFallbackUrls(boolean enabled) {
        configSource.setUseFallbackUrls(enabled);
    }

    void getStatus(@NonNull Callback<SessionInfo> callback) {
        // The result or the error reaches the callback on CALLBACK_EXECUTOR, not on the IO scope
        // that computes it.
        sessionInfoUseCase.getStatus().continueWith(BoltsExtensions.callbackContinue(callback), CALLBACK_EXECUTOR);
    }

    static void setAnalyticsEnabled(boolean enabled) {
        configSource().setAnalyticsEnabled(enabled);
    }

    static void setLoggingLevel(int level) {
        configSource().setLoggingLevel(level);
        // Stored for later processes and applied to the logger now.
        Logger.setLevel(level);
    }

    static void setReconnectionEnabled(boolean enabled) {
        configSource().setReconnectionEnabled(enabled);
    }

    static void update(@NonNull UnifiedSdkConfig.CallbackMode mode) {
        configSource().setCallbackMode(mode);
        // Takes effect for callbacks submitted after this call; callbacks already queued stay on
        // the old executor, because CALLBACK_EXECUTOR reads the field only when execute is called.
        callbackExecutor = UnifiedSdkDeps.executor(mode);
    }

    /**
     * Stores the transports and tells the VPN config provider, whose listener applies them.
     */
    static void update(@NonNull List<TransportConfig> transports, @NonNull CompletableCallback callback) {
        // A failure while storing or notifying goes to callback.error, and complete is then
        // skipped. Before init, getContext throws NotInitializedException, which ends up in
        // callback.error too. Everything, including the callback, runs on the caller's thread.
        try {
            configSource().storeTransports(transports);
            VpnConfigProvider.notifyChanged(getContext());
        } catch (Exception e) {
            callback.error(VpnException.cast(e));
            return;
        }
        callback.complete();
    }

    /**
     * Only the listed tags are logged; an empty list logs every tag.
     */
    static void update(@NonNull List<String> logTags) {
        configSource().setLogTags(logTags);
        Logger.setTags(new HashSet<>(logTags));
    }

    static void update(@NonNull SdkNotificationConfig notificationConfig) {
        configSource().storeNotification(notificationConfig);
        // The config is stored before the event is posted, so a receiver of the event can also
        // load it from the config source.
        DepsLocator.instance().provide(EventBus.class).post(new NotificationUpdateEvent(notificationConfig));
    }
}
