/*
 * Checks the UnifiedSdk registry and static entry points without any server traffic. The instance
 * lookup by ClientInfo and by name is covered, along with the not-initialised error, SdkInfo
 * device ids, state listeners fed from the EventBus and the login listener. setUp calls init
 * before each test and tearDown clears all instances, so each test starts with an empty registry.
 * Listener checks call idle, which runs the main looper so callbacks posted there are delivered
 * before the assertions.
 */
package unified.vpn.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.annotation.NonNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UnifiedSdkTest {

    // The SDK makes no request in these tests; the port is closed.
    private static final ClientInfo CLIENT = ClientInfo.newBuilder()
            .carrierId("test_carrier").baseUrl("http://127.0.0.1:9").build();

    @Before
    public void setUp() {
        UnifiedSdk.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        UnifiedSdk.clearInstances();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void instancesByClientInfoAndName() {
        // The first ClientInfo-based instance is registered under DEFAULT, and the same ClientInfo
        // gives it back.
        UnifiedSdk sdk = UnifiedSdk.getInstance(CLIENT);
        assertSame(sdk, UnifiedSdk.getInstance(UnifiedSdk.DEFAULT));
        assertSame(sdk, UnifiedSdk.getInstance(CLIENT));
        // A named instance is separate even with the same ClientInfo, and the name alone finds it
        // again.
        UnifiedSdk other = UnifiedSdk.getInstance("other", CLIENT, UnifiedSdkConfig.newBuilder().build());
        assertNotSame(sdk, other);
        assertSame(other, UnifiedSdk.getInstance("other"));

        // An unknown name fails with a NullPointerException whose message names it.
        NullPointerException unknown = assertThrows(NullPointerException.class, () -> UnifiedSdk.getInstance("nope"));
        assertEquals("Cannot find initialized sdk instance with name nope", unknown.getMessage());

        // The carrier's backend stays while another instance uses that carrier.
        CarrierDepsHolder holder = DepsLocator.instance().provide(CarrierDepsHolder.class);
        // The backend for test_carrier survives this clear because "other" still uses that
        // carrier; clearing "other" as well removes it.
        UnifiedSdk.clearInstance(UnifiedSdk.DEFAULT);
        assertThrows(NullPointerException.class, () -> UnifiedSdk.getInstance(UnifiedSdk.DEFAULT));
        assertTrue(holder.backends.containsKey("test_carrier"));
        UnifiedSdk.clearInstance("other");
        assertFalse(holder.backends.containsKey("test_carrier"));
        // With both cleared, the same ClientInfo builds a fresh instance.
        assertNotSame(sdk, UnifiedSdk.getInstance(CLIENT));
    }

    @Test
    public void getInstanceBeforeInitFails() {
        // Nulling the global makes the SDK uninitialised; the init after the check restores the
        // state the other tests rely on.
        SdkInitProvider.global = null;
        NotInitializedException e = assertThrows(NotInitializedException.class, () -> UnifiedSdk.getInstance(CLIENT));
        assertEquals("Call UnifiedSDK.init before using SDK", e.getMessage());
        UnifiedSdk.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void infoKeepsDeviceIdAcrossInstancesAndInit() throws Exception {
        SdkInfo first = info(UnifiedSdk.getInstance(CLIENT));
        assertEquals("test_carrier", first.getCarrierId());
        // The default device id is 32 characters long.
        assertEquals(32, first.getDeviceId().length());

        UnifiedSdk.clearInstances();
        UnifiedSdk.init(RuntimeEnvironment.getApplication());
        // The id is the same after clearInstances and a new init, so it does not belong to the
        // instance.
        assertEquals(first.getDeviceId(), info(UnifiedSdk.getInstance(CLIENT)).getDeviceId());

        // The clear id is the stored one; the default one is hashed per carrier.
        ClientInfo clear = ClientInfo.newBuilder().carrierId("other_carrier")
                .baseUrl("http://127.0.0.1:9").clearDeviceId(true).build();
        SdkInfo second = info(UnifiedSdk.getInstance("clear", clear, UnifiedSdkConfig.newBuilder().build()));
        assertEquals("other_carrier", second.getCarrierId());
        // With clearDeviceId the id is exactly the one DeviceIDProvider holds, so it differs from
        // the default id taken earlier.
        assertEquals(DepsLocator.instance().provide(DeviceIDProvider.class).getDeviceId(), second.getDeviceId());
        assertNotEquals(first.getDeviceId(), second.getDeviceId());
    }

    /**
     * Blocks the test thread for up to ten seconds without idling the main looper, so getInfo must
     * complete without main-looper work.
     */
    private static SdkInfo info(UnifiedSdk sdk) throws Exception {
        CompletableFuture<SdkInfo> result = new CompletableFuture<>();
        sdk.getInfo(new Callback<SdkInfo>() {
            @Override
            public void success(@NonNull SdkInfo info) {
                result.complete(info);
            }

            @Override
            public void failure(@NonNull VpnException e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void stateListenerGetsBusStatesUntilRemoved() {
        List<Object> seen = new ArrayList<>();
        VpnStateListener listener = new VpnStateListener() {
            @Override
            public void vpnStateChanged(@NonNull VpnState state) {
                seen.add(state);
            }

            @Override
            public void vpnError(@NonNull VpnException e) {
                seen.add(e.getMessage());
            }
        };
        // On idle the new listener first gets the current state, IDLE, before the posted events.
        UnifiedSdk.addVpnStateListener(listener);
        idle();
        EventBus bus = DepsLocator.instance().provide(EventBus.class);
        bus.post(new VpnStateEvent(VpnState.CONNECTED, null));
        // An event carrying an error gives both calls: the state, then the error, in that order.
        bus.post(new VpnStateEvent(VpnState.IDLE, new VpnException("dropped")));
        idle();
        assertEquals(List.of(VpnState.IDLE, VpnState.CONNECTED, VpnState.IDLE, "dropped"), seen);

        UnifiedSdk.removeVpnStateListener(listener);
        bus.post(new VpnStateEvent(VpnState.CONNECTING_VPN, null));
        idle();
        // After removal the CONNECTING_VPN event reaches nobody, so the four entries stay.
        assertEquals(4, seen.size());
    }

    @Test
    public void loginListenerHearsStoredTokenWithSubscriptionDropped() {
        List<Boolean> seen = new ArrayList<>();
        UnifiedSdk.getInstance(CLIENT).getBackend().listenIsLoggedIn(new Callback<Boolean>() {
            @Override
            public void success(@NonNull Boolean loggedIn) {
                seen.add(loggedIn);
            }

            @Override
            public void failure(@NonNull VpnException e) {
            }
        });
        // The preferences hold their listeners weakly: the observation must outlive a collection.
        System.gc();
        AccessTokenRepository tokens = new AccessTokenRepository(
                DepsLocator.instance().provide(KeyValueStorage.class), "test_carrier");
        // Writes the token through a second repository over the same KeyValueStorage and carrier,
        // so the backend sees it only through that storage; the listener hears true, then false
        // after reset.
        tokens.store("token");
        idle();
        tokens.reset();
        idle();
        assertEquals(List.of(true, false), seen);
    }
}
