/*
 * Runs the VPN side of the SDK in this process. Each start and stop is queued on one worker
 * thread, which takes a session from credentials through a transport to CONNECTED and back to
 * IDLE. A second thread carries config changes, transport callbacks and timeouts. A transport
 * reports back through TransportListener: a disconnect before it connects fails the start, and a
 * disconnect after it connects becomes a drop. When reconnection is enabled and allowed, a drop or
 * a failed restart ends in StateSwitchEvent instead of an error state.
 */
package unified.vpn.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.CancellationToken;
import com.anchorfree.bolts.CancellationTokenSource;
import com.anchorfree.bolts.Task;
import com.anchorfree.bolts.TaskCompletionSource;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stands for the VPN service process, in-process: starts and stops sessions one at a time on its
 * own thread, joining the service parts (state, start arguments, credentials, config, transport,
 * reports, reconnection), and posts VpnStateEvent, VpnTrafficEvent and VpnCallEvent on the bus.
 */
class VpnDaemon implements VpnConfigChangeListener {

    /**
     * Start extras key: the name of the session's transport.
     */
    static final String KEY_TRANSPORT = "transport";

    private static final Logger LOGGER = Logger.create("VpnDaemon");
    static final int MESSAGE_NOTIFICATION = 512;
    /**
     * Bounds both the wait for the first config and the polling for the applied transport factory,
     * each at ten seconds.
     */
    private static final long CONFIG_WAIT_SECONDS = 10;

    private final Context context;
    private final EventBus eventBus;
    private final UnifiedSdkConfigSource configSource;
    private final SwitcherParametersReader switcherParametersReader;

    /**
     * Start, stop and drop handling run here in order; transport and config callbacks and reports
     * run on callbackExecutor, so the worker may wait for them.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(daemonThreads("VpnDaemon"));
    private final ScheduledExecutorService callbackExecutor =
            Executors.newSingleThreadScheduledExecutor(daemonThreads("VpnDaemonCallbacks"));

    private final StateHolder stateHolder = new StateHolder();
    private final StartArgumentsHelper startArgumentsHelper;
    private final ServiceCredentials serviceCredentials;
    private final ServiceReporter serviceReporter;
    private final ControlableVpnRouter vpnRouter;
    private final SocketProtector socketProtector;
    private final NetworkTypeSource networkTypeSource;
    private final TransportReconnectionCounter reconnectionCounter = new TransportReconnectionCounter();
    private final ReconnectionPrefs reconnectionPrefs;
    private final ReconnectTransportConfigReader reconnectTransportConfigReader;

    private final TaskCompletionSource<Void> configReady = new TaskCompletionSource<>();
    private volatile TransportFactory transportFactory;
    /**
     * Holds the defaults until the config controller sends settings; canReconnect reads it on the
     * worker.
     */
    private volatile ReconnectSettings reconnectSettings = new ReconnectSettings();

    /**
     * The transport of the session in progress, or null between sessions. TransportListener
     * compares itself against it to ignore callbacks from stopped transports.
     */
    private volatile VpnTransport transport;
    /**
     * Not cleared by finishSession, so transportBundleOperation can still give the last config
     * after a session has ended.
     */
    private volatile VpnTransport lastTransport;
    private volatile VpnServiceCredentials lastCredentials;
    /**
     * Replaced by each doStart; stop cancels whichever source is current, from the caller's
     * thread.
     */
    private volatile CancellationTokenSource startCancellation = new CancellationTokenSource();
    /**
     * Written by stop on the caller's thread and cleared by doStart on the worker. It decides
     * whether a failed start ends with an error or without one.
     */
    private volatile boolean stopRequested;
    /**
     * transportName, clientInfo and startReport are read and written only by worker tasks
     * (doStart, doStop, onDrop and what they call), so they do not need to be volatile.
     */
    private String transportName = "";
    private ClientInfo clientInfo;
    private Task<EventConnectionStart> startReport;

    VpnDaemon(@NonNull Context context,
              @NonNull EventBus eventBus,
              @NonNull UnifiedSdkConfigSource configSource,
              @NonNull SwitcherParametersReader switcherParametersReader) {
        this.context = context;
        this.eventBus = eventBus;
        this.configSource = configSource;
        this.switcherParametersReader = switcherParametersReader;
        // No tunnel interface exists in this process, so every socket already goes around it.
        this.vpnRouter = new ControlableVpnRouter(false, new VpnRouter() {
            @Override
            public boolean bypassSocket(int socket) {
                return true;
            }

            @Override
            public boolean bypassSocket(@NonNull ParcelFileDescriptor socket) {
                return true;
            }
        }, "daemon");
        this.networkTypeSource = new NetworkTypeSource(context);
        this.socketProtector = new SocketProtector(vpnRouter, networkTypeSource);
        this.serviceCredentials = new ServiceCredentials(context, vpnRouter);
        this.startArgumentsHelper = new StartArgumentsHelper(context);
        this.serviceReporter = new ServiceReporter(stateHolder, callbackExecutor, serviceCredentials, new ReportingExceptionHandler());
        this.reconnectionPrefs = new ReconnectionPrefsImpl(context);
        this.reconnectTransportConfigReader = new ReconnectTransportConfigReader(new ResourceReader(context));
        VpnConfigController vpnConfigController = new VpnConfigControllerImpl(context,
                new ConfigControllerChangeListener(context), Executors.newSingleThreadExecutor(daemonThreads("VpnConfig")));
        // Registration is the last step of construction because the change callbacks use
        // serviceCredentials, serviceReporter and the other fields set above.
        vpnConfigController.registerChangeListener(new VpnConfigChangeThreadWrapListener(callbackExecutor, this));
    }

    /**
     * Threads that do not keep the process alive.
     */
    static ThreadFactory daemonThreads(String name) {
        // Every thread made by one factory gets the same name, e.g. the worker's threads are all
        // named VpnDaemon.
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    @Override
    public void onCaptivePortalChanged(CaptivePortalChecker captivePortalChecker) {
        serviceCredentials.setCaptivePortal(captivePortalChecker);
        // The checker is the last part of the first config, so a start waits for all of it.
        configReady.trySetResult(null);
    }

    @Override
    public void onReconnectionSettingChanged(ReconnectSettings reconnectSettings) {
        this.reconnectSettings = reconnectSettings;
    }

    /**
     * The next start uses the new transport; a running session keeps its own.
     */
    @Override
    public void onVpnTransportChanged(TransportFactory transportFactory, NetworkProbeFactory networkProbeFactory) {
        serviceReporter.onTransportChanged(
                new NetworkFullProbe(networkProbeFactory.create(context, networkTypeSource)),
                networkTypeSource,
                this::getConnectionStatus);
        // The factory is assigned only after the reporter has been given the new probe, so a
        // non-null transportFactory means onTransportChanged has run at least once.
        this.transportFactory = transportFactory;
    }

    Task<Void> start(@NonNull String virtualLocation, @NonNull String reason, @NonNull AppPolicy appPolicy, @NonNull Bundle extras) {
        // Returns at once. The task completes when doStart ends on the worker and faults with
        // doStart's exception, e.g. a start while CONNECTED fails with the wrong-state error.
        return Task.call(() -> {
            doStart(virtualLocation, reason, appPolicy, extras);
            return null;
        }, worker);
    }

    /**
     * Cancels a start that is under way, then ends the session.
     */
    Task<Void> stop(@NonNull String reason) {
        // These three steps run on the caller's thread, not the worker. The worker may be blocked
        // in one of doStart's waits, and only a cancellation from outside lets that wait return so
        // that the queued doStop can run.
        stopRequested = true;
        startCancellation.cancel();
        serviceCredentials.cancelLoad();
        return Task.call(() -> {
            doStop();
            return null;
        }, worker);
    }

    @NonNull
    VpnState getState() {
        return stateHolder.getState();
    }

    @NonNull
    TrafficStats getTrafficStats() {
        return stateHolder.getTrafficStats();
    }

    long getStartTimestamp() {
        return stateHolder.getStartVpnTimestamp();
    }

    @Nullable
    VpnServiceCredentials getLastCredentials() {
        return lastCredentials;
    }

    @NonNull
    ConnectionStatus getConnectionStatus() {
        // Reads the volatile field once, so finishSession clearing it between the check and the
        // call cannot cause a null dereference.
        VpnTransport current = transport;
        return current != null ? current.getConnectionStatus() : ConnectionStatus.empty();
    }

    /**
     * Operation 1 gives the config that the last transport was started with.
     */
    @NonNull
    Bundle transportBundleOperation(int operation, @NonNull Bundle bundle) {
        Bundle result = new Bundle();
        VpnTransport last = lastTransport;
        // Any other operation, or no transport started yet, gives an empty bundle.
        if (operation == 1 && last != null) {
            result.putString("extra:last:config", last.getLastConfig());
        }
        return result;
    }

    /**
     * Message 512 shows the notification in "arg:notification".
     */
    @NonNull
    Bundle onMessage(int code, @NonNull Bundle data) {
        if (code == MESSAGE_NOTIFICATION) {
            data.setClassLoader(getClass().getClassLoader());
            Notification notification = data.getParcelable("arg:notification");
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification != null && notificationManager != null) {
                notificationManager.notify(UnifiedSDKNotificationService.NOTIFICATION_ID_STATE, notification);
            }
        }
        // Every code, handled or not, gets an empty reply.
        return Bundle.EMPTY;
    }

    private void switchState(@NonNull VpnState state, @Nullable VpnException error) {
        // The holder is updated before the event is posted, so a listener that calls getState sees
        // the new state.
        stateHolder.setState(state);
        eventBus.post(new VpnStateEvent(state, error));
    }

    private static boolean isManual(String reason) {
        // True for reasons that begin with "m_"; doStart passes the negation of this to
        // loadCredentials.
        return reason.startsWith("m_");
    }

    /**
     * Waits for the task, or until a stop cancels the start, or (when given) the timeout.
     */
    private <T> T await(@NonNull Task<T> task, @NonNull CancellationToken token, long timeoutSeconds) throws Exception {
        // The gate completes on the first of three signals: cancellation, the optional timeout, or
        // the task finishing. Later signals are no-ops because they use trySetResult.
        TaskCompletionSource<Void> gate = new TaskCompletionSource<>();
        token.register(() -> gate.trySetResult(null));
        // Zero means no timeout, so the wait ends only on cancellation or on completion of the
        // task. A timeout still pending after an early finish fires later and does nothing.
        if (timeoutSeconds > 0) {
            callbackExecutor.schedule(() -> gate.trySetResult(null), timeoutSeconds, TimeUnit.SECONDS);
        }
        task.continueWith(t -> gate.trySetResult(null));
        gate.getTask().waitForCompletion();
        // Cancellation wins even if the task has also finished.
        if (token.isCancellationRequested()) {
            throw new VpnException("VPN start cancelled by stop");
        }
        if (task.isFaulted()) {
            throw task.getError();
        }
        // After a timeout the task may still be running. No error is raised, and the caller gets
        // whatever getResult holds for an unfinished task; doStart ignores that value for
        // configReady.
        return task.getResult();
    }

    /**
     * The factory of the transport that the provider names now. A transports update reaches this
     * daemon a moment after it is stored (after a reset, for a factory that cannot be made), so a
     * start made at once waits for it.
     */
    private TransportFactory appliedTransportFactory(@NonNull CancellationToken token) throws Exception {
        // Polls every 50 ms, so with the ten-second bound there are at most 200 checks. A
        // cancellation ends the loop early and also leads to the exception below.
        for (long waited = 0; waited < TimeUnit.SECONDS.toMillis(CONFIG_WAIT_SECONDS) && !token.isCancellationRequested(); waited += 50) {
            TransportFactory factory = transportFactory;
            // Matches by class name against the spec the provider gives now, so a factory that
            // arrived before a transports update is not used.
            if (factory != null && factory.getClass().getName().equals(
                    VpnConfigProvider.currentConfig(context).getTransportStringClz().getType())) {
                return factory;
            }
            Thread.sleep(50);
        }
        throw new VpnException("No VPN transport configured");
    }

    private void doStart(String virtualLocation, String reason, AppPolicy appPolicy, Bundle extras) throws Exception {
        // This check is outside the try, so a rejected start changes no state, sends no report and
        // triggers no reconnect.
        if (!stateHolder.isIdleOrPaused()) {
            throw new VpnException("Wrong state to call start: " + stateHolder.getState());
        }
        // Cleared only after the state check, for this session only.
        stopRequested = false;
        // Each start gets a new source, and stop cancels the one stored in the field.
        CancellationTokenSource cancellation = new CancellationTokenSource();
        startCancellation = cancellation;
        transportName = extras.getString(KEY_TRANSPORT, "");
        // Kept for reconnect, which needs it to post StateSwitchEvent.
        clientInfo = switcherParametersReader.clientInfo(extras);
        stateHolder.startConnection();
        switchState(VpnState.CONNECTING_CREDENTIALS, null);

        // startExtras and credentials begin as the raw extras and null, so the failure report in
        // the catch has values whichever step fails.
        Bundle startExtras = extras;
        VpnServiceCredentials credentials = null;
        try {
            VpnStartArguments startArguments = startArgumentsHelper.buildVpnStartArguments(
                    virtualLocation, reason, appPolicy, extras, stateHolder.getConnectionAttemptId());
            startArgumentsHelper.storeStartArguments(startArguments);
            startExtras = startArguments.getExtra();

            // Waits at most ten seconds for the first config. If that times out, the start goes on
            // and appliedTransportFactory waits again.
            await(configReady.getTask(), cancellation.getToken(), CONFIG_WAIT_SECONDS);
            TransportFactory factory = appliedTransportFactory(cancellation.getToken());
            // The captive portal check and the credential load have no timeout; only their own
            // completion or a stop ends these waits.
            await(serviceCredentials.checkCaptivePortal(startExtras, cancellation.getToken()), cancellation.getToken(), 0);
            // The flag passed is true unless the reason is manual.
            Task<VpnServiceCredentials> credentialsTask = serviceCredentials.loadCredentials(
                    virtualLocation, reason, stateHolder.getConnectionAttemptId(), appPolicy, startExtras,
                    !isManual(reason), cancellation.getToken());
            credentials = await(credentialsTask, cancellation.getToken(), 0);
            lastCredentials = credentials;

            switchState(VpnState.CONNECTING_VPN, null);
            // Bypass is allowed only while a session is connecting or up; finishSession turns it
            // off again.
            vpnRouter.setAllowBypass(true);
            VpnTransport started = factory.create(context, socketProtector, vpnRouter);
            TransportListener listener = new TransportListener(started);
            // Both fields are set before start, so the listener's owner check already passes for
            // the first traffic or call callbacks.
            transport = started;
            lastTransport = started;
            started.start(credentials, new VpnTransportThreadWrapCallback(listener, callbackExecutor));
            // No timeout. The wait ends when the transport reports connected, fails when the
            // transport disconnects first, and is cut short by a stop.
            await(listener.connected.getTask(), cancellation.getToken(), 0);

            // Counters and the scheduled flag are reset only after a real connection, so an
            // attempt count lasts through failed restarts until one of them succeeds.
            stateHolder.onVpnConnected();
            reconnectionCounter.onVpnConnected();
            reconnectionPrefs.updateConnect(stateHolder.getStartVpnTimestamp(), AndroidExtensions.getAppVersion(context).second);
            reconnectionPrefs.setScheduled(false);
            // Kept so that reportEnd can pair the end report with this start report.
            startReport = serviceReporter.reportConnectionStart(startExtras, transportName, credentialsTask, credentials);
            serviceCredentials.requestPreloadCredentialsAfterSuccessfulConnect(credentialsTask, virtualLocation, startExtras);
            switchState(VpnState.CONNECTED, null);
        } catch (Exception e) {
            LOGGER.error(e);
            // The reporter exists once a transport config arrived.
            if (transportFactory != null) {
                serviceReporter.reportConnectionStart(startExtras, transportName, Task.forError(e), credentials);
            }
            // A failed reconnection (attempts counted since the drop) is retried as the drop was.
            boolean reconnecting = reconnectionCounter.getAttemptsForTransport(transportName) > 0;
            // There are three outcomes. A stop ends the session without an error. A first start
            // with no counted attempt, or a refused reconnect, ends it with the error. An accepted
            // reconnect has already finished the session and posted StateSwitchEvent, so nothing
            // more is done here.
            if (stopRequested || !reconnecting || !reconnect(VpnException.cast(e))) {
                reconnectionCounter.onVpnDisconnected();
                // After a stop this leaves the state IDLE, so the doStop queued behind this start
                // returns at once.
                finishSession(stopRequested ? null : VpnException.cast(e));
            }
            // Rethrown so that the task returned by start faults with the cause, including when a
            // reconnect has been scheduled.
            throw e;
        }
    }

    private void doStop() throws InterruptedException {
        // Stopping an idle daemon does nothing: no report and no state events.
        if (stateHolder.getState() == VpnState.IDLE) {
            return;
        }
        // The end report goes out before the transport stops, while stateHolder still says whether
        // the session had started.
        reportEnd(null);
        serviceReporter.stopVpn();
        reconnectionCounter.onVpnDisconnected();
        reconnectionPrefs.setScheduled(false);
        finishSession(null);
    }

    private void reportEnd(@Nullable Exception error) throws InterruptedException {
        // The field is taken and cleared first, so each start report gets at most one end report,
        // whether a drop or a stop comes first.
        Task<EventConnectionStart> report = startReport;
        startReport = null;
        if (report != null) {
            // Blocks the worker until the start report task completes; getResult gives null if
            // that task failed.
            report.waitForCompletion();
            serviceReporter.reportConnectionEnd(stateHolder.isStarted(), report.getResult(), transportName, error);
        }
    }

    private void finishSession(@Nullable VpnException error) {
        // Always passes through DISCONNECTING and then IDLE with the given error, which is null
        // for stops and for accepted reconnects.
        switchState(VpnState.DISCONNECTING, null);
        VpnTransport current = transport;
        // Cleared before stop, so callbacks that the stopping transport still sends fail the owner
        // checks, and onDrop ignores any drop it reports.
        transport = null;
        if (current != null) {
            current.stop();
        }
        vpnRouter.setAllowBypass(false);
        stateHolder.resetTimer();
        switchState(VpnState.IDLE, error);
    }

    /**
     * A connected session dropped without a stop. With reconnection on (and allowed by the
     * reconnect settings) it ends without an error and StateSwitchEvent asks for a restart;
     * otherwise it ends with the transport's error.
     */
    private void onDrop(@NonNull VpnTransport dropped, @NonNull VpnTransportException e) throws InterruptedException {
        // Ignores drops of a transport that has already been replaced or cleared, e.g. one ended
        // by a stop that ran first, and drops that arrive while no session has started.
        if (transport != dropped || !stateHolder.isStarted()) {
            return;
        }
        // The end report carries the transport's error even when a reconnect follows.
        reportEnd(e);
        if (!reconnect(e)) {
            reconnectionCounter.onVpnDisconnected();
            finishSession(e);
        }
    }

    private boolean reconnect(@NonNull VpnException e) {
        // All three must hold: reconnection is enabled in the settings, the last start gave a
        // client info, and the attempt limit and handlers allow this error.
        if (!configSource.isReconnectionEnabled() || clientInfo == null || !canReconnect(e)) {
            return false;
        }
        // The attempt is counted before the session ends, so if the restart fails, doStart's catch
        // sees a nonzero count and treats the failure as a reconnection.
        reconnectionCounter.trackAttemptForTransport(transportName);
        reconnectionPrefs.setScheduled(true);
        finishSession(null);
        // Posted once the state is IDLE, which doStart's state check accepts.
        eventBus.post(new StateSwitchEvent(Pair.create(VpnState.CONNECTED, clientInfo)));
        return true;
    }

    /**
     * The transport's own handlers from its meta-data, else those of the reconnect settings; with
     * none, every drop may be reconnected, up to the settings' attempts.
     */
    private boolean canReconnect(@NonNull VpnException e) {
        // E.g. with a maximum of 3, a fourth try, made when the count is already 3, is refused
        // before any handler is asked.
        int attempts = reconnectionCounter.getAttemptsForTransport(transportName);
        if (attempts >= reconnectSettings.getMaxAttempts()) {
            return false;
        }
        List<ReconnectExceptionHandler> handlers = reconnectTransportConfigReader.read(transportName);
        if (handlers.isEmpty()) {
            handlers = reconnectSettings.getHandlers();
        }
        if (handlers.isEmpty()) {
            return true;
        }
        // Any one handler that accepts the error with the current count is enough.
        for (ReconnectExceptionHandler handler : handlers) {
            if (handler.canHandleException(e, attempts)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The callbacks of one transport; those of a transport that is no longer current are ignored.
     */
    private class TransportListener implements VpnTransportCallback {
        /**
         * The transport this listener was made for, compared with the daemon's current transport.
         */
        private final VpnTransport owner;
        /**
         * Completed by the first connected or disconnected callback only; doStart waits on it.
         */
        final TaskCompletionSource<Void> connected = new TaskCompletionSource<>();

        TransportListener(VpnTransport owner) {
            this.owner = owner;
        }

        @Override
        public void onTrafficUpdate(long downloadBytes, long uploadBytes) {
            // Traffic from a stopped transport is ignored rather than counted in the new session.
            if (transport == owner) {
                stateHolder.updateTraffic(downloadBytes, uploadBytes);
                eventBus.post(new VpnTrafficEvent(downloadBytes, uploadBytes));
            }
        }

        @Override
        public void onVpnCall(Parcelable parcelable) {
            if (transport == owner) {
                eventBus.post(new VpnCallEvent(parcelable));
            }
        }

        @Override
        public void onVpnTransportConnected() {
            // Only the first completion counts; a repeat does nothing.
            connected.trySetResult(null);
        }

        /**
         * Before connecting this fails the start; after, it is a drop.
         */
        @Override
        public void onVpnTransportDisconnected(VpnTransportException e) {
            if (!connected.trySetError(e)) {
                // The drop is handled on the worker, so it runs in order with starts and stops,
                // and it may block there on the end report.
                worker.execute(() -> {
                    try {
                        onDrop(owner, e);
                    } catch (InterruptedException ignored) {
                        // Catching the exception cleared the thread's interrupt flag, so it is set
                        // again for the worker thread to see.
                        Thread.currentThread().interrupt();
                    }
                });
            }
        }
    }
}
