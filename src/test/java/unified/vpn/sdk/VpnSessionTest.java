/*
 * Runs whole VPN sessions against a local PartnerApiServer: connect, traffic, status, restart,
 * config update and stop, then sessions that fail or drop. setUp registers one state listener that
 * appends to the copy-on-write lists and a traffic listener that keeps the latest tx and rx pair.
 * Every asynchronous call goes through reply, which passes a fresh Reply to the call and polls it
 * with await until it holds a value, idling the main looper between polls. Tests clear states
 * before a phase whose exact sequence they check.
 */
package unified.vpn.sdk;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unified.vpn.sdk.VpnState.CONNECTED;
import static unified.vpn.sdk.VpnState.CONNECTING_CREDENTIALS;
import static unified.vpn.sdk.VpnState.CONNECTING_VPN;
import static unified.vpn.sdk.VpnState.DISCONNECTING;
import static unified.vpn.sdk.VpnState.IDLE;

import androidx.annotation.NonNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import unified.vpn.sdk.stub.PartnerApiServer;

@RunWith(RobolectricTestRunner.class)
public class VpnSessionTest {

    /**
     * Marks a CompletableCallback that completed, since null in a Reply means no answer yet;
     * assertEndedWith also returns it from its await to stop polling.
     */
    private static final String DONE = "done";

    private final List<VpnState> states = new CopyOnWriteArrayList<>();
    private final List<VpnException> errors = new CopyOnWriteArrayList<>();
    private final AtomicReference<long[]> traffic = new AtomicReference<>();
    private PartnerApiServer server;
    private UnifiedSdk sdk;

    /**
     * Takes a Callback's result or failure, or a CompletableCallback's DONE or error.
     */
    private static class Reply<T> implements Callback<T>, CompletableCallback {
        /**
         * Holds a result, an exception or DONE; a success with a null result leaves it null, so
         * such a call would wait until await times out.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void success(T result) {
            value.set(result);
        }

        @Override
        public void failure(@NonNull VpnException e) {
            value.set(e);
        }

        @Override
        public void complete() {
            value.set(DONE);
        }

        @Override
        public void error(@NonNull VpnException e) {
            value.set(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = PartnerApiServer.start("127.0.0.1", 0);
        UnifiedSdk.init(RuntimeEnvironment.getApplication());
        sdk = UnifiedSdk.getInstance(ClientInfo.newBuilder().carrierId("carrier").baseUrl(server.getUrl()).build());
        UnifiedSdk.addVpnStateListener(new VpnStateListener() {
            @Override
            public void vpnStateChanged(@NonNull VpnState state) {
                states.add(state);
            }

            @Override
            public void vpnError(@NonNull VpnException e) {
                errors.add(e);
            }
        });
        UnifiedSdk.addTrafficListener((tx, rx) -> traffic.set(new long[]{tx, rx}));
    }

    @After
    public void tearDown() {
        UnifiedSdk.clearInstances();
        server.stop();
    }

    /**
     * Polls until the supplier gives non-null, failing after ten seconds of wall time; the main
     * looper is idled between polls so callbacks posted there run.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        T result;
        while ((result = value.get()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> T reply(Consumer<Reply<T>> call) throws InterruptedException {
        Reply<T> reply = new Reply<>();
        call.accept(reply);
        return (T) await(reply.value::get);
    }

    private static SessionConfig config(String location, String reason) {
        return new SessionConfig.Builder().withVirtualLocation(location).withReason(reason).build();
    }

    private void login() throws InterruptedException {
        User user = reply(cb -> sdk.getBackend().login(AuthMethod.anonymous(), cb));
        // An anonymous login still comes back with a subscriber.
        assertTrue(user.getSubscriber() != null);
    }

    /**
     * The session ended in IDLE and the listener got the error that the caller got.
     */
    private void assertEndedWith(Object error) throws InterruptedException {
        // The await succeeds only once the last state is IDLE and the listener has received an
        // error equal to the one the caller got; getVpnState must then agree.
        assertTrue(String.valueOf(error), error instanceof VpnException);
        await(() -> states.get(states.size() - 1) == IDLE && errors.contains(error) ? DONE : null);
        assertEquals(IDLE, reply(UnifiedSdk::getVpnState));
    }

    @Test
    public void sessionConnectsCountsTrafficReconnectsAndStops() throws Exception {
        login();
        // An empty location and a fresh session give exactly this sequence, the leading IDLE being
        // the state delivered on registration.
        assertEquals(DONE, reply(cb -> sdk.getVpn().start(config("", "m_ui"), cb)));
        assertEquals(asList(IDLE, CONNECTING_CREDENTIALS, CONNECTING_VPN, CONNECTED), states);
        assertEquals(CONNECTED, reply(UnifiedSdk::getVpnState));
        // Milliseconds since the epoch, positive and not later than now.
        long started = reply(cb -> sdk.getVpn().getStartTimestamp(cb));
        assertTrue(started > 0 && started <= System.currentTimeMillis());

        // Waits for a traffic callback with some bytes sent, then checks that the stats are at
        // least what the listener heard.
        long[] heard = await(() -> traffic.get() != null && traffic.get()[0] > 0 ? traffic.get() : null);
        TrafficStats stats = reply(UnifiedSdk::getTrafficStats);
        assertTrue(stats.getBytesTx() >= heard[0] && stats.getBytesRx() >= heard[1]);
        // The endpoint echoes: what came back is what went out, and the server counted both ways.
        assertEquals(stats.getBytesTx(), stats.getBytesRx());
        RemainingTraffic remaining = reply(cb -> sdk.getBackend().remainingTraffic(cb));
        // The server's used traffic is at least the client's tx plus rx.
        assertTrue(remaining.getTrafficUsed() >= stats.getBytesTx() + stats.getBytesRx());

        SessionInfo info = reply(UnifiedSdk::getStatus);
        assertEquals(CONNECTED, info.getState());
        assertEquals("carrier", info.getCarrier());
        assertEquals("hydra", info.getTransport());
        assertEquals(new ConnectedServerInfo("127.0.0.1", "us"), info.getConnectedServerInfo());

        states.clear();
        // Restart runs a full disconnect and connect, hence DISCONNECTING and IDLE before the
        // connect states.
        assertEquals(DONE, reply(cb -> sdk.getVpn().restart(config("de", "m_ui"), cb)));
        assertEquals(asList(DISCONNECTING, IDLE, CONNECTING_CREDENTIALS, CONNECTING_VPN, CONNECTED), states);
        assertEquals("de", ((SessionInfo) reply(UnifiedSdk::getStatus)).getConnectedServerInfo().getCountry());
        // After updateConfig the session is still CONNECTED, now in country jp.
        assertEquals(DONE, reply(cb -> sdk.getVpn().updateConfig(config("jp", "m_ui"), cb)));
        SessionInfo updated = reply(UnifiedSdk::getStatus);
        assertEquals(CONNECTED, updated.getState());
        assertEquals("jp", updated.getConnectedServerInfo().getCountry());

        assertEquals(DONE, reply(cb -> sdk.getVpn().stop("m_ui", cb)));
        assertEquals(IDLE, states.get(states.size() - 1));
        assertEquals(IDLE, reply(UnifiedSdk::getVpnState));
        long stopped = reply(cb -> sdk.getVpn().getStartTimestamp(cb));
        // Once stopped, the start timestamp reads 0.
        assertEquals(0L, stopped);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void failedAndDroppedSessionsEndIdleWithError() throws Exception {
        // Starting before login fails with the server's PartnerApiException, and the listener gets
        // that same error.
        Object noLogin = reply(cb -> sdk.getVpn().start(config("", "m_ui"), cb));
        assertTrue(noLogin instanceof PartnerApiException);
        assertEndedWith(noLogin);

        login();
        assertEquals(DONE, reply(cb -> sdk.getVpn().start(config("", "m_ui"), cb)));
        server.dropConnections();
        await(() -> states.get(states.size() - 1) == IDLE ? DONE : null);
        // A drop ends the session with a VpnTransportException reported to the listener.
        assertTrue(errors.get(errors.size() - 1) instanceof VpnTransportException);
        assertEndedWith(errors.get(errors.size() - 1));

        // An automatic start takes the credentials kept from the last connect; their endpoint is gone.
        server.stop();
        Object down = reply(cb -> sdk.getVpn().start(config("", "a_network"), cb));
        // Unlike the no-login case, this failure is a VpnTransportException, not a
        // PartnerApiException.
        assertTrue(down instanceof VpnTransportException);
        assertEndedWith(down);
    }
}
