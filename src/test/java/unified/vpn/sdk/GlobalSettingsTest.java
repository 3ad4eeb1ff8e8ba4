/*
 * Exercises the static UnifiedSdk setters through live sessions. setUp starts a PartnerApiServer
 * on a free local port and initialises the SDK against its URL. It also registers one listener
 * that appends states, errors and the calling thread's name to the shared synchronized lists. Each
 * test turns a setter, connects, and checks the effect on the notification, the server's recorded
 * reports, the chosen transport, the log output or the callback thread. Every wait goes through
 * waitFor, which polls with a ten-second deadline and idles the main looper between polls, so
 * callbacks posted to the main thread get to run.
 */
package unified.vpn.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.Log;

import com.anchorfree.toolkit.clz.ClassSpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import unified.vpn.sdk.stub.PartnerApiServer;

/**
 * The SDK-wide setters of UnifiedSdk, each seen through what it acts on: a VPN session against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GlobalSettingsTest {

    private PartnerApiServer server;
    private UnifiedSdk sdk;
    /**
     * Listener callbacks can arrive on SDK threads while the test thread reads, hence the
     * synchronized wrappers; tests clear states before a phase so that checks on its last element
     * or on counts see only that phase.
     */
    private final List<VpnState> states = Collections.synchronizedList(new ArrayList<>());
    private final List<VpnException> errors = Collections.synchronizedList(new ArrayList<>());
    /**
     * One entry per state callback, holding the name of the thread it ran on; the background
     * callback test expects every entry to be "sdk-callbacks".
     */
    private final List<String> callbackThreads = Collections.synchronizedList(new ArrayList<>());

    /**
     * A transport set through update: the stand-in TCP transport, counting the ones it makes.
     */
    public static class CountingFactory extends TcpTransportFactory {
        /**
         * Static because the SDK builds the factory itself from its class name through ClassSpec,
         * so the test can only see what it did through class fields; the transports test expects 1
         * after its first connect and still 1 after the factory is replaced.
         */
        static final AtomicInteger CREATED = new AtomicInteger();
        /**
         * Volatile since it is written on whichever thread creates the transport and read
         * afterwards by the test thread.
         */
        static volatile SocketProtector protector;

        /**
         * Counts the call and keeps the SocketProtector before delegating, so sessions built with
         * this factory still run over the plain TCP transport.
         */
        @Override
        public VpnTransport create(Context context, SocketProtector socketProtector, VpnRouter vpnRouter) {
            CREATED.incrementAndGet();
            protector = socketProtector;
            return super.create(context, socketProtector, vpnRouter);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the system choose a free port; getUrl then carries that port into the
        // ClientInfo base URL below.
        server = PartnerApiServer.start("127.0.0.1", 0);
        UnifiedSdk.init(RuntimeEnvironment.getApplication());
        sdk = UnifiedSdk.getInstance(ClientInfo.newBuilder().carrierId("test_carrier").baseUrl(server.getUrl()).build());
        UnifiedSdk.addVpnStateListener(new VpnStateListener() {
            @Override
            public void vpnStateChanged(VpnState state) {
                callbackThreads.add(Thread.currentThread().getName());
                states.add(state);
            }

            @Override
            public void vpnError(VpnException e) {
                errors.add(e);
            }
        });
        // Idling delivers what registration posted to the main thread, such as the current state a
        // new listener receives, before the test body starts.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        UnifiedSdk.clearInstances();
        server.stop();
    }

    @Test
    public void analyticsReconnectionAndNotificationFollowTheirSettings() {
        // With reconnection on, the drop further down is followed by an automatic reconnect
        // instead of a reported error.
        UnifiedSdk.setReconnectionEnabled(true);
        // This config gives only a title, so before the second update the text is just the state
        // text, such as "Connected".
        UnifiedSdk.update(SdkNotificationConfig.newBuilder().title("Guard").build());
        connect();
        // The CONNECTED notification is drawn on the daemon's thread, beside the listeners' callback.
        waitFor(() -> shownText().startsWith("Connected"));
        assertEquals("Guard", shownTitle());
        // No wait follows this update, so the redraw has happened by the time update returns; the
        // text becomes the message, " - ", then the state text.
        UnifiedSdk.update(SdkNotificationConfig.newBuilder().title("Guard 2").message("On").build());
        assertEquals("Guard 2", shownTitle());
        assertTrue(shownText(), shownText().startsWith("On - Connected"));
        // With the clock moved past the one-second gate, the next traffic is taken; the timer alone redraws it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // "(0 / 0 B)" ends the text while no traffic has been taken; seeing it change with no new
        // state shows that the timer alone redraws.
        waitFor(() -> !shownText().endsWith("(0 / 0 B)"));
        // Analytics is not turned off in this test, so the connect sends one report-error request
        // whose body carries the start reason m_ui.
        waitFor(() -> reports("/user/report-error").size() == 1);
        assertTrue(reports("/user/report-error").get(0).contains("\"reason\":\"m_ui\""));
        // A start refused while connected leaves the stored session as it was.
        AtomicReference<Boolean> refused = new AtomicReference<>();
        // Refused because a session is already running: the callback records false, and the checks
        // after the drop show that jp was not stored.
        sdk.getVpn().start(new SessionConfig.Builder().withVirtualLocation("jp").withReason("m_ui").build(), callback(refused));
        waitFor(() -> refused.get() != null);
        assertFalse(refused.get());

        states.clear();
        // dropConnections cuts the live session; the reconnect goes through IDLE back to CONNECTED
        // without any vpnError reaching the listener.
        server.dropConnections();
        waitFor(() -> states.contains(VpnState.IDLE) && states.get(states.size() - 1) == VpnState.CONNECTED);
        assertTrue(errors.isEmpty());
        // The reconnected session keeps the user's location us but carries the automatic reason
        // a_network.
        assertEquals("a_network", status().getSessionConfig().getReason());
        assertEquals("us", status().getSessionConfig().getVirtualLocation());
        // The reconnect adds a second report-error, with reason a_network, and one perf report.
        waitFor(() -> reports("/user/report-error").size() == 2 && reports("/user/perf").size() == 1);
        assertTrue(reports("/user/report-error").get(1).contains("\"reason\":\"a_network\""));

        // Reconnections that fail are retried up to the manifest's max_attempts (3), then the error.
        states.clear();
        // With the server gone, each reconnect attempt is counted by its CONNECTING_CREDENTIALS
        // state; only after the third does the listener get an error and the session rest at IDLE.
        server.stop();
        waitFor(() -> !errors.isEmpty());
        assertEquals(VpnState.IDLE, states.get(states.size() - 1));
        assertEquals(3, states.stream().filter(VpnState.CONNECTING_CREDENTIALS::equals).count());
    }

    @Test
    public void withAnalyticsAndReconnectionOffDropStaysIdleUnreportedAndCallbacksMoveToBackground() throws Exception {
        // Reconnection is not enabled in this test, so the drop below ends the session instead of
        // restarting it.
        UnifiedSdk.setAnalyticsEnabled(false);
        UnifiedSdk.update(UnifiedSdkConfig.CallbackMode.BACKGROUND);
        // Cleared so entries delivered before the callback mode changed, such as the one from
        // setUp's registration, do not count against the thread check.
        callbackThreads.clear();
        connect();
        assertTrue(callbackThreads.toString(), callbackThreads.stream().allMatch("sdk-callbacks"::equals));

        states.clear();
        server.dropConnections();
        waitFor(() -> states.contains(VpnState.IDLE));
        // The half second gives any reconnect time to move the state off IDLE before the last
        // state is checked.
        Thread.sleep(500);
        assertEquals(VpnState.IDLE, states.get(states.size() - 1));
        assertEquals(1, errors.size());
        // With analytics off the server records no request of any report path, not even for the
        // connect.
        assertTrue(server.reports().isEmpty());
    }

    @Test
    public void newTransportsAreUsedByTheNextStartAndABadFactoryFallsBackToDefaultLoggedAtTheLevelAndTags() {
        AtomicReference<Boolean> stored = new AtomicReference<>();
        // The callback has already run when update returns: stored is read at once, and a null
        // there would throw on unboxing.
        UnifiedSdk.update(Collections.singletonList(new TransportConfig("counting", new ClassSpec<>(CountingFactory.class.getName()))),
                callback(stored));
        assertTrue(stored.get());
        connect();
        // The first connect after the update builds exactly one transport from CountingFactory,
        // and the session reports the config's name, counting.
        assertEquals(1, CountingFactory.CREATED.get());
        assertEquals("counting", status().getTransport());
        // The protector the daemon handed over binds each socket it is given to the network.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow active network is given the INTERNET capability before protect is called on
        // it.
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        int[] sockets = {0, 1};
        // protect leaves the array as passed, and both descriptors, 0 and 1, end up bound to the
        // active network.
        CountingFactory.protector.protect(1, sockets);
        assertArrayEquals(new int[]{0, 1}, sockets);
        assertEquals(2, shadowOf(connectivity.getActiveNetwork()).boundSocketCount());
        stop();
        // Before setLoggingLevel is called, the config controller's INFO lines reach the log.
        assertTrue(ShadowLog.getLogsForTag("VpnConfigController").stream().anyMatch(item -> item.type == Log.INFO));

        ShadowLog.clear();
        // From here only ERROR lines pass; ShadowLog was cleared so the checks see only output
        // written after the change.
        UnifiedSdk.setLoggingLevel(Log.ERROR);
        // A class name that cannot be loaded: the stored transport list ends up empty, the
        // controller logs only at ERROR, and the next session uses the default transport while
        // CREATED stays at 1.
        UnifiedSdk.update(Collections.singletonList(new TransportConfig("bad", new ClassSpec<>("no.such.Factory"))), CompletableCallback.EMPTY);
        waitFor(() -> UnifiedSdkGlobal.getInstance().configSource.loadTransports().isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("VpnConfigController");
        assertTrue(logs.toString(), !logs.isEmpty() && logs.stream().allMatch(item -> item.type == Log.ERROR));
        connect();
        assertEquals(1, CountingFactory.CREATED.get());
        assertEquals(VpnConfigProvider.DEFAULT_TRANSPORT, status().getTransport());
        stop();

        // A list of tags limits logging to loggers with those tags: "Kept" writes its error,
        // "Dropped" writes nothing even at ERROR.
        UnifiedSdk.update(Collections.singletonList("Kept"));
        Logger.create("Kept").error(new Exception("kept"));
        Logger.create("Dropped").error(new Exception("dropped"));
        assertEquals(1, ShadowLog.getLogsForTag("Kept").size());
        assertTrue(ShadowLog.getLogsForTag("Dropped").isEmpty());
    }

    @Test
    public void aListenerRegisteredWhileAnEarlierReadIsLateGetsEveryPart() {
        // Every task the controller hands to its executor lands in this list and runs only when
        // the test takes it, which fixes the order of reads and notifications.
        List<Runnable> queue = new ArrayList<>();
        Context context = RuntimeEnvironment.getApplication();
        VpnConfigControllerImpl controller = new VpnConfigControllerImpl(context,
                new ConfigControllerChangeListener(context), queue::add);
        controller.registerChangeListener(parts(new ArrayList<>()));
        // The first listener's read has run; its notification is still queued when it leaves.
        queue.remove(0).run();
        controller.unregisterChangeListener();
        List<String> parts = new ArrayList<>();
        // Registers while the earlier notification is still queued; draining the queue must give
        // this listener all three parts, in this order, once each.
        controller.registerChangeListener(parts(parts));
        while (!queue.isEmpty()) {
            queue.remove(0).run();
        }
        assertEquals(Arrays.asList("reconnection", "transport", "captive portal"), parts);
    }

    /**
     * Records the name of each change callback in the order they arrive.
     */
    private static VpnConfigChangeListener parts(List<String> parts) {
        return new VpnConfigChangeListener() {
            @Override
            public void onCaptivePortalChanged(CaptivePortalChecker captivePortalChecker) {
                parts.add("captive portal");
            }

            @Override
            public void onReconnectionSettingChanged(ReconnectSettings reconnectSettings) {
                parts.add("reconnection");
            }

            @Override
            public void onVpnTransportChanged(TransportFactory transportFactory, NetworkProbeFactory networkProbeFactory) {
                parts.add("transport");
            }
        };
    }

    /**
     * Anonymous login; waits until either callback has run and returns whether it was success.
     */
    private static boolean login(UnifiedSdk instance) {
        AtomicReference<Boolean> loggedIn = new AtomicReference<>();
        instance.getBackend().login(AuthMethod.anonymous(), new Callback<User>() {
            @Override
            public void success(User user) {
                loggedIn.set(true);
            }

            @Override
            public void failure(VpnException e) {
                loggedIn.set(false);
            }
        });
        waitFor(() -> loggedIn.get() != null);
        return loggedIn.get();
    }

    /**
     * Waits first for the start callback, then for CONNECTED among the recorded states; a
     * CONNECTED left in the list by an earlier connect satisfies the second wait at once.
     */
    private void connect() {
        assertTrue(login(sdk));
        AtomicReference<Boolean> started = new AtomicReference<>();
        sdk.getVpn().start(new SessionConfig.Builder().withVirtualLocation("us").withReason("m_ui").build(), callback(started));
        waitFor(() -> started.get() != null);
        assertTrue(started.get());
        waitFor(() -> states.contains(VpnState.CONNECTED));
    }

    /**
     * Waits for the stop callback but does not check whether it reported success.
     */
    private void stop() {
        AtomicReference<Boolean> stopped = new AtomicReference<>();
        sdk.getVpn().stop("m_ui", callback(stopped));
        waitFor(() -> stopped.get() != null);
    }

    /**
     * done stays null until the callback runs, then holds true on complete or false on error; the
     * callers wait for it to become non-null.
     */
    private static CompletableCallback callback(AtomicReference<Boolean> done) {
        return new CompletableCallback() {
            @Override
            public void complete() {
                done.set(true);
            }

            @Override
            public void error(VpnException e) {
                done.set(false);
            }
        };
    }

    /**
     * A failing getStatus fails the test with the error text instead of letting waitFor time out.
     */
    private SessionInfo status() {
        AtomicReference<SessionInfo> info = new AtomicReference<>();
        UnifiedSdk.getStatus(new Callback<SessionInfo>() {
            @Override
            public void success(SessionInfo result) {
                info.set(result);
            }

            @Override
            public void failure(VpnException e) {
                fail(e.toString());
            }
        });
        waitFor(() -> info.get() != null);
        return info.get();
    }

    /**
     * The trailing space in the prefix keeps "/user/perf" from also matching a longer path such as
     * "/user/perf2".
     */
    private List<String> reports(String path) {
        List<String> result = new ArrayList<>();
        for (String report : server.reports()) {
            if (report.startsWith(path + " ")) {
                result.add(report);
            }
        }
        return result;
    }

    private Notification shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The assertion throws out of any waitFor that calls this, so a wait on the notification
        // text fails at once if the notification does not exist yet, instead of retrying.
        Notification notification = shadowOf(manager).getNotification(UnifiedSDKNotificationService.NOTIFICATION_ID_STATE);
        assertNotNull(notification);
        return notification;
    }

    private String shownTitle() {
        // String.valueOf turns a missing extra into "null", so checks compare text instead of
        // throwing on null.
        return String.valueOf(shown().extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private String shownText() {
        return String.valueOf(shown().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * The deadline is ten seconds of wall time; each round idles the main looper so callbacks
     * posted there run, then sleeps 20 ms so background threads can progress, and an interrupt
     * fails the test.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
