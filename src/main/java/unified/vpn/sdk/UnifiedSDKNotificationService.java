/*
 * Keeps the VPN status notification in step with SDK events, listening on the event bus from
 * construction. State events record the new state and push a notification, traffic events update
 * byte totals and per-interval deltas, and update events redraw with the current state. Each
 * redraw waits for the notification config, builds a Notification through the delegate with totals
 * and per-second speeds, and sends it to the daemon. A fixed-rate timer redraws every
 * TRAFFIC_UPDATE_SECONDS while the state is CONNECTED. All shared fields are guarded by the
 * instance lock.
 */
package unified.vpn.sdk;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class UnifiedSDKNotificationService implements BusListener {

    public final static int NOTIFICATION_ID_STATE = 3333;
    public final static long NOTIFICATION_UPDATE_SECONDS = 1L;
    public final static long TRAFFIC_UPDATE_SECONDS = 2L;

    private final Logger logger = Logger.create("NotificationManager");

    private final Context context;
    private final UnifiedSdkConfigSource configSource;
    private final NotificationDelegate notificationDelegate;
    private NotificationDelegate fallbackDelegate;
    private final RemoteDaemonService daemonService;
    private VpnState currentState = VpnState.IDLE;

    /**
     * Traffic fields hold the totals from the last accepted event, the deltas since the event
     * before it, and the gap between the two in milliseconds. They are written only under the
     * instance lock.
     */
    long trafficRx;
    long trafficTx;
    long trafficRxDiff;
    long trafficTxDiff;
    long trafficRxLast;
    long trafficTxLast;
    long trafficTimeLast;
    long trafficTimeDiff;

    private final ScheduledExecutorService scheduledExecutorService;
    /**
     * Null when no timer is scheduled. A scheduled timer is cancelled and reset when a state event
     * arrives while the current state is IDLE.
     */
    ScheduledFuture<?> timerFuture;

    UnifiedSDKNotificationService(
            Context context,
            EventBus eventBus,
            UnifiedSdkConfigSource configSource,
            NotificationDelegate notificationDelegate,
            NotificationDelegate fallbackDelegate,
            RemoteDaemonService daemonService,
            ScheduledExecutorService scheduledExecutorService
            ) {
        this.context = context;
        this.configSource = configSource;
        this.notificationDelegate = notificationDelegate;
        this.fallbackDelegate = fallbackDelegate;
        this.daemonService = daemonService;
        this.scheduledExecutorService = scheduledExecutorService;

        eventBus.register(this);
    }

    /**
     * Blocks the caller, while holding the lock, until the config task finishes. The config result
     * is passed to the delegate as is, and the daemon's reply is ignored.
     */
    private synchronized void manageNotification(VpnState state) throws InterruptedException {
        Task<SdkNotificationConfig> task = readConfig();
        task.waitForCompletion();
        SdkNotificationConfig config = task.getResult();

        Notification notification = prepareNotification(config, state);

        Bundle bundle = new Bundle();
        bundle.putParcelable("arg:notification", notification);
        logger.verbose("sendMessageToDaemon %s", notification);
        daemonService.sendMessageToDaemon(VpnDaemon.MESSAGE_NOTIFICATION, bundle, new DaemonCallback.Stub() {
            @Override
            public void onComplete(Bundle data) throws RemoteException {
            }
        });
    }

    @NonNull
    private VpnState mapState(VpnState state) {
        // All three connect phases are shown as CONNECTING_VPN, so the delegate sees a single
        // connecting state.
        if (state == VpnState.CONNECTING_PERMISSIONS
                || state == VpnState.CONNECTING_CREDENTIALS
                || state == VpnState.CONNECTING_VPN) {
            return VpnState.CONNECTING_VPN;
        }
        return state;
    }

    @NonNull
    private Notification prepareNotification(SdkNotificationConfig config, VpnState state) {
        synchronized (this) {
            logger.verbose("manageNotification: state %s", state.toString());
            state = mapState(state);
            // Gives bytes per second over the last accepted interval, with the whole-second count
            // floored to at least 1 so it never divides by zero. A diff of 3000 bytes over 1500 ms
            // counts as 1 s and gives 3000 B/s; over 900 ms it also gives 3000 B/s. Math.abs keeps
            // the speed non-negative if the counters drop.
            long speedRx = Math.abs(trafficRxDiff / Math.max(1, TimeUnit.MILLISECONDS.toSeconds(trafficTimeDiff)));
            long speedTx = Math.abs(trafficTxDiff / Math.max(1, TimeUnit.MILLISECONDS.toSeconds(trafficTimeDiff)));

            return notificationDelegate.create(
                    context,
                    config,
                    state,
                    trafficRx,
                    trafficTx,
                    speedRx,
                    speedTx,
                    fallbackDelegate
            );
        }
    }

    private Task<SdkNotificationConfig> readConfig() {
        return configSource.loadNotification();
    }

    @Override
    public void onReceiveEvent(Object event) {
        try {
            if (event instanceof NotificationUpdateEvent) {

                manageNotification(currentState);
            }

            if (event instanceof VpnStateEvent) {
                VpnState state = ((VpnStateEvent) event).getVpnState();
                logger.verbose("VpnState event %s", state);
                synchronized (this) {
                    // These checks see the previous state, since currentState is overwritten
                    // below. A DISCONNECTING event that arrives while idle is dropped without a
                    // redraw.
                    if (currentState == VpnState.IDLE
                            && state == VpnState.DISCONNECTING) {
                        return;
                    }
                    if (currentState == VpnState.IDLE) {
                        // The last-seen totals go too: a new session counts from zero.
                        trafficRx = trafficTx = trafficRxDiff = trafficTxDiff = trafficRxLast = trafficTxLast = 0;
                        if (timerFuture != null) {
                            timerFuture.cancel(true);
                            timerFuture = null;
                        }
                    }
                    // The timer starts on the CONNECTED event and runs until a later event arrives
                    // while IDLE. Its runnable redraws only while currentState is CONNECTED.
                    if (state == VpnState.CONNECTED) {
                        if (timerFuture == null) {
                            timerFuture = scheduledExecutorService.scheduleAtFixedRate(
                                    new TrafficSpeedRunnable(),
                                    0,
                                    TRAFFIC_UPDATE_SECONDS,
                                    TimeUnit.SECONDS);
                        }
                    }

                    currentState = state;
                }

                manageNotification(state);
            }

            if (event instanceof VpnTrafficEvent) {
                VpnTrafficEvent trafficEvent = (VpnTrafficEvent) event;
                synchronized (this) {
                    long currentTime = SystemClock.elapsedRealtime();
                    long diff = currentTime - trafficTimeLast;
                    // Events within one second of the last accepted one are ignored, so stored
                    // deltas always span more than 1000 ms. The first event is measured from a
                    // trafficTimeLast of 0.
                    if (diff > TimeUnit.SECONDS.toMillis(1)) {

                        trafficRx = trafficEvent.getRx();
                        trafficTx = trafficEvent.getTx();

                        trafficRxDiff = trafficRx - trafficRxLast;
                        trafficTxDiff = trafficTx - trafficTxLast;

                        trafficTimeLast = currentTime;
                        trafficTimeDiff = diff;

                        trafficRxLast = trafficRx;
                        trafficTxLast = trafficTx;

                        logger.verbose("Traffic update diff rx: %d tx: %d for %d", trafficRxDiff, trafficTxDiff, trafficTimeDiff);
                    }
                }

            }
        } catch (Throwable e) {
            // Every failure, including an interruption while waiting for the config, is logged
            // here, so the bus never receives an exception from this listener.
            logger.error(e);
        }
    }

    private class TrafficSpeedRunnable implements Runnable {

        @Override
        public void run() {
            synchronized (UnifiedSDKNotificationService.this) {
                if (currentState == VpnState.CONNECTED) {
                    try {
                        manageNotification(currentState);
                    } catch (InterruptedException e) {
                        logger.error(e);
                    }
                }
            }
        }
    }
}
