/*
 * Drives the SDK end to end from one Robolectric test. It starts a partner API server on a free
 * loopback port, then runs login, locations, listener registration, VPN start, status, a config
 * fetch, stop and logout in that order. Each callback-based call goes through await or done, which
 * pass in a callback that records the answer. Those helpers then pump the main looper through
 * waitFor and idle until the answer arrives. Failures are printed rather than asserted, so the run
 * carries on past a step that fails or never answers. The finally block clears SDK instances and
 * stops the server even when a step throws.
 */
package com.sollatro.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import unified.vpn.sdk.AuthMethod;
import unified.vpn.sdk.AvailableLocations;
import unified.vpn.sdk.Callback;
import unified.vpn.sdk.ClientInfo;
import unified.vpn.sdk.CompletableCallback;
import unified.vpn.sdk.Config;
import unified.vpn.sdk.ConnectionType;
import unified.vpn.sdk.LocationProfile;
import unified.vpn.sdk.SectionDescriptor;
import unified.vpn.sdk.SectionList;
import unified.vpn.sdk.SessionConfig;
import unified.vpn.sdk.TrafficListener;
import unified.vpn.sdk.UnifiedSdk;
import unified.vpn.sdk.User;
import unified.vpn.sdk.VpnException;
import unified.vpn.sdk.VpnState;
import unified.vpn.sdk.VpnStateListener;
import unified.vpn.sdk.stub.PartnerApiServer;

/**
 * Calls the SDK as an app would, against the stand-in partner API server on a free loopback
 * port, printing each result or error as it comes. Callbacks arrive on the main looper.
 * Run: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // Port 0 lets the OS choose the port, so the real address is only known from getUrl, and
        // the client below is built from it.
        PartnerApiServer server = PartnerApiServer.start("127.0.0.1", 0);
        System.out.println("server: " + server.getUrl());
        try {
            // init runs before getInstance, which builds the client from this carrier id and the
            // server's base URL.
            UnifiedSdk.init(RuntimeEnvironment.getApplication());
            UnifiedSdk sdk = UnifiedSdk.getInstance(ClientInfo.newBuilder()
                    .carrierId("example").baseUrl(server.getUrl()).build());

            // The type witness is needed because the result is discarded: nothing else fixes T,
            // and a Callback<Object> would not match login's callback parameter.
            this.<User>await("login", cb -> sdk.getBackend().login(AuthMethod.anonymous(), cb));
            AvailableLocations locations = await("locations",
                    cb -> sdk.getBackend().locations(ConnectionType.HYDRA_TCP, cb));
            // await returns null when the call failed or never answered, so the listing is skipped
            // in that case instead of throwing.
            if (locations != null) {
                for (LocationProfile location : locations.getLocations()) {
                    System.out.println("  " + location.getName() + " " + location.getLabels().getDescription());
                }
            }

            UnifiedSdk.addVpnStateListener(new VpnStateListener() {
                @Override
                public void vpnStateChanged(VpnState state) {
                    System.out.println("state: " + state);
                }

                @Override
                public void vpnError(VpnException e) {
                    System.out.println("vpn error: " + e);
                }
            });
            TrafficListener traffic = (tx, rx) -> System.out.println("traffic: tx=" + tx + " rx=" + rx);
            UnifiedSdk.addTrafficListener(traffic);
            // Lets the listeners take the current state before the start, as an app would.
            idle(100);

            done("start", cb -> sdk.getVpn().start(new SessionConfig.Builder().build(), cb));
            // Start answers through a CompletableCallback, so it goes through done; this second of
            // looper time then lets the state and traffic listeners report.
            idle(1000);
            // The method reference serves as the call because getStatus takes the callback as its
            // only argument.
            await("status", UnifiedSdk::getStatus);

            // Config.fetch suspends until callbacks on the main looper answer: run it off the
            // main thread (as an app's coroutine would) and keep the looper going meanwhile.
            Config config = sdk.getConfig();
            // Set in finally, so waitFor ends whether the fetch returns or throws.
            AtomicBoolean fetched = new AtomicBoolean();
            new Thread(() -> {
                try {
                    // runBlocking blocks only this worker thread while fetch suspends. The lambda
                    // passes its continuation as fetch's last argument, which is how Java calls a
                    // Kotlin suspend function.
                    SectionList sections = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, cont) -> config.fetch(
                                    Collections.singletonList(new SectionDescriptor("general")),
                                    Collections.emptyMap(), cont));
                    System.out.println("config: " + sections.getSections());
                } catch (Exception e) {
                    System.out.println("config failed: " + e);
                } finally {
                    fetched.set(true);
                }
            }).start();
            // Pumps the main looper for up to about 20 s while the worker waits; the two threads
            // share only the fetched flag.
            waitFor(fetched);

            done("stop", cb -> sdk.getVpn().stop("example", cb));
            // Removed through the same reference that was added, which is why the lambda was kept
            // in a local.
            UnifiedSdk.removeTrafficListener(traffic);
            done("logout", cb -> sdk.getBackend().logout(cb));
        } finally {
            // Instances are cleared before the server stops, and both run even when a step above
            // throws.
            UnifiedSdk.clearInstances();
            server.stop();
        }
    }

    /** Makes one call and idles the main looper until its callback answers (up to 20 s). */
    private <T> T await(String step, Consumer<Callback<T>> call) {
        // out stays null on failure, so callers get null both for a failed call and for one that
        // never answered.
        AtomicReference<T> out = new AtomicReference<>();
        AtomicBoolean answered = new AtomicBoolean();
        call.accept(new Callback<T>() {
            @Override
            public void success(T result) {
                System.out.println(step + ": " + result);
                out.set(result);
                answered.set(true);
            }

            @Override
            public void failure(VpnException e) {
                System.out.println(step + " failed: " + e);
                answered.set(true);
            }
        });
        waitFor(answered);
        return out.get();
    }

    private void done(String step, Consumer<CompletableCallback> call) {
        AtomicBoolean answered = new AtomicBoolean();
        call.accept(new CompletableCallback() {
            @Override
            public void complete() {
                System.out.println(step + ": done");
                answered.set(true);
            }

            @Override
            public void error(VpnException e) {
                System.out.println(step + " failed: " + e);
                answered.set(true);
            }
        });
        waitFor(answered);
    }

    private static void waitFor(AtomicBoolean answered) {
        // At most 1000 rounds of idle(20), each sleeping at least 20 ms, so the wait ends near 20
        // s plus whatever time the looper work takes.
        for (int i = 0; i < 1000 && !answered.get(); i++) {
            idle(20);
        }
        if (!answered.get()) {
            System.out.println("  (no answer)");
        }
    }

    private static void idle(long millis) {
        // The do-while idles the looper at least once even for a short span, then continues in 20
        // ms steps until the deadline, so idle(100) makes about five passes.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than dropping it; the loop still runs until
                // its deadline.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }
}
