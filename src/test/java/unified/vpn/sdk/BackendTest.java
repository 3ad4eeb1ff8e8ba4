/*
 * Tests the SDK's partner backend client against a partner API server that is started on a
 * loopback port before each test and stopped after it, with SDK instances cleared. Answer acts as
 * both a result callback and a completion callback. Its await pumps the main looper until a
 * callback fires, and ok and failed turn the recorded outcome into a return value or an assertion.
 * The backend helper builds a client for the test carrier with a base URL and optional fallback
 * URLs. The tests cover login state and token, locations and traffic, refused and unauthorized
 * calls, fallback after a network failure, malformed replies and stored remote config.
 */
package unified.vpn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.anchorfree.bolts.Task;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unified.vpn.sdk.stub.PartnerApiServer;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private static final String CARRIER = "test_carrier";
    private PartnerApiServer server;

    /** One callback's answer, waited for while the main looper runs. */
    static class Answer<T> implements Callback<T>, CompletableCallback {
        /**
         * volatile, so await's polling loop sees writes made by whichever thread runs the
         * callback.
         */
        volatile boolean done;
        volatile T result;
        volatile VpnException error;

        @Override
        public void success(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void failure(VpnException e) {
            error = e;
            done = true;
        }

        @Override
        public void complete() {
            done = true;
        }

        @Override
        public void error(VpnException e) {
            // A completable error is recorded the same way as a result failure, so failed works
            // for both kinds of call.
            failure(e);
        }

        Answer<T> await() throws InterruptedException {
            // Polls for up to 10 s, idling the looper and sleeping 10 ms per round; a callback
            // fired during idle sets done and ends the loop on the next check.
            for (long end = System.currentTimeMillis() + 10_000; !done && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // A timeout fails the test here rather than letting ok return a null result.
            assertTrue("no answer", done);
            return this;
        }

        T ok() throws InterruptedException {
            await();
            if (error != null) {
                // Wrapping keeps the SDK error and its stack trace in the test failure.
                throw new AssertionError(error);
            }
            return result;
        }

        <E extends VpnException> E failed(Class<E> type) throws InterruptedException {
            await();
            // The message shows the actual error, or "null" when the call succeeded instead of
            // failing.
            assertTrue(String.valueOf(error), type.isInstance(error));
            return type.cast(error);
        }
    }

    @Before
    public void setUp() throws Exception {
        UnifiedSdk.init(RuntimeEnvironment.getApplication());
        // Port 0 gives each test a fresh free port, read back through getUrl.
        server = PartnerApiServer.start("127.0.0.1", 0);
    }

    @After
    public void tearDown() {
        UnifiedSdk.clearInstances();
        server.stop();
    }

    private static Backend backend(String baseUrl, String... fallbacks) {
        ClientInfo.Builder info = ClientInfo.newBuilder().carrierId(CARRIER).baseUrl(baseUrl);
        for (String url : fallbacks) {
            // Extra URLs are added after the base URL; the fallback test shows they are only tried
            // once setUseFallbackUrls(true) is set.
            info.addUrl(url);
        }
        return UnifiedSdk.getInstance(info.build()).getBackend();
    }

    private static User login(Backend backend) throws InterruptedException {
        Answer<User> user = new Answer<>();
        backend.login(AuthMethod.anonymous(), user);
        return user.ok();
    }

    @Test
    public void loginGivesUserTokenAndListenerUntilLogout() throws Exception {
        Backend backend = backend(server.getUrl());
        Answer<Boolean> listener = new Answer<>();
        // Registered before login, so the assertion below can expect it to have reported true once
        // login finished.
        backend.listenIsLoggedIn(listener);
        assertFalse(backend.isLoggedIn());

        Subscriber subscriber = login(backend).getSubscriber();
        assertEquals(CARRIER, subscriber.getCarrierId());
        assertEquals("free", subscriber.getLicense());
        assertTrue(backend.isLoggedIn());
        assertTrue(listener.ok());
        Answer<String> token = new Answer<>();
        backend.getAccessToken(token);
        assertFalse(token.ok().isEmpty());
        // The synchronous getter is expected to return the same token the callback gave.
        assertEquals(token.result, backend.getAccessToken());
        Answer<User> current = new Answer<>();
        backend.currentUser(current);
        assertEquals(subscriber.getId(), current.ok().getSubscriber().getId());

        Answer<Void> logout = new Answer<>();
        backend.logout(logout);
        logout.ok();
        assertFalse(backend.isLoggedIn());
        Answer<Boolean> loggedIn = new Answer<>();
        // Logged-out state is checked through both the getter and the callback form, which must
        // agree.
        backend.isLoggedIn(loggedIn);
        assertFalse(loggedIn.ok());
    }

    @Test
    public void locationsTrafficAndRefusedPurchase() throws Exception {
        Backend backend = backend(server.getUrl());
        login(backend);
        Answer<AvailableLocations> locations = new Answer<>();
        backend.locations(ConnectionType.OPENVPN_TCP, locations);
        List<String> names = new ArrayList<>();
        for (LocationProfile location : locations.ok().getLocations()) {
            names.add(location.getName());
        }
        // The test expects the server's locations in exactly this order.
        assertEquals(Arrays.asList("us", "de"), names);

        Answer<RemainingTraffic> traffic = new Answer<>();
        backend.remainingTraffic(traffic);
        assertFalse(traffic.ok().isUnlimited());
        // A limit of 100 MiB, which is 104857600 bytes, with nothing used yet, so the remaining
        // amount equals the limit.
        assertEquals(100L * 1024 * 1024, traffic.result.getTrafficLimit());
        assertEquals(traffic.result.getTrafficLimit(), traffic.result.getTrafficRemaining());
        // A server limit of 0 is expected to come back as unlimited.
        server.setTrafficLimit(0);
        Answer<RemainingTraffic> unlimited = new Answer<>();
        backend.remainingTraffic(unlimited);
        assertTrue(unlimited.ok().isUnlimited());

        Answer<Void> purchase = new Answer<>();
        backend.purchase("premium_month", purchase);
        PartnerApiException refused = purchase.failed(PartnerApiException.class);
        // The HTTP status and the server's result string both reach the exception.
        assertEquals(402, refused.getCode());
        assertEquals("PURCHASE_REFUSED", refused.getContent());
    }

    @Test
    public void callWithoutLoginIsNotAuthorized() throws Exception {
        Answer<RemainingTraffic> traffic = new Answer<>();
        backend(server.getUrl()).remainingTraffic(traffic);
        PartnerApiException error = traffic.failed(PartnerApiException.class);
        assertEquals(401, error.getCode());
        assertEquals("NOT_AUTHORIZED", error.getContent());
        // it crosses the credentials provider as a Serializable
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(error);
    }

    @Test
    public void downServerIsNetworkErrorUntilFallbackUrlIsUsed() throws Exception {
        // Starting and then stopping a server leaves a URL whose port has nothing listening, so
        // the first login cannot connect.
        PartnerApiServer down = PartnerApiServer.start("127.0.0.1", 0);
        down.stop();
        Backend backend = backend(down.getUrl(), server.getUrl());
        Answer<User> user = new Answer<>();
        backend.login(AuthMethod.anonymous(), user);
        // Until fallbacks are enabled the second URL is not tried, and the failure surfaces as a
        // network error.
        user.failed(NetworkRelatedException.class);

        // A global SDK flag, set after the backend was built; the same backend then logs in
        // through the fallback server.
        UnifiedSdk.setUseFallbackUrls(true);
        assertEquals(CARRIER, login(backend).getSubscriber().getCarrierId());
    }

    @Test
    public void replyNotOkOrNot200IsFailure() throws Exception {
        // Status and body of the next reply, set for each case before the call and read by the
        // handler when the request arrives.
        String[] reply = new String[2];
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count of the body.
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            Backend backend = backend("http://127.0.0.1:" + http.getAddress().getPort());
            // Each case is a status, a body and the expected content: a 200 whose result is not
            // OK, a 500 even with result OK, and a body that is not JSON, which becomes
            // PARSE_ERROR with its status kept.
            String[][] cases = {{"200", "{\"result\":\"ERROR\"}", "ERROR"}, {"500", "{\"result\":\"OK\"}", "OK"},
                    {"200", "<html>", "PARSE_ERROR"}};
            for (String[] next : cases) {
                reply[0] = next[0];
                reply[1] = next[1];
                Answer<User> user = new Answer<>();
                backend.currentUser(user);
                PartnerApiException error = user.failed(PartnerApiException.class);
                assertEquals(Integer.parseInt(next[0]), error.getCode());
                assertEquals(next[2], error.getContent());
            }
        } finally {
            http.stop(0);
        }
        // A call that ends with no result reaches its callback as a failure.
        Answer<User> none = new Answer<>();
        // The cast hands callbackContinue a plain Callback, since Answer also implements
        // CompletableCallback.
        Task.<User>forResult(null).continueWith(BoltsExtensions.callbackContinue((Callback<User>) none));
        none.failed(VpnException.class);
    }

    @Test
    public void remoteConfigIsStoredAfterLogin() throws Exception {
        // Reads through the same storage access the SDK resolves from DepsLocator, for the same
        // carrier, so it sees whatever login stores.
        RemoteConfigRepository repository = new RemoteConfigRepository(new Gson(),
                DepsLocator.instance().provide(RemoteConfigAccess.class), CARRIER);
        Backend backend = backend(server.getUrl());
        assertNull(repository.getConfig());
        login(backend);
        // The config is stored some time after login answers, so the repository is polled for up
        // to 10 s.
        for (long end = System.currentTimeMillis() + 10_000;
             repository.getConfig() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        RemoteConfigData.ReportConfig analytics = repository.getConfig().getApplicationConfig().getAnalyticsConfig();
        assertNotNull(analytics);
        assertEquals("partner", analytics.getReportName());
        // getUrls(false) is expected to list only the test server's URL.
        assertEquals(Arrays.asList(server.getUrl()), analytics.getUrls(false));
    }
}
