/*
 * Turns a connection start or end into an EventConnectionStart or EventConnectionEnd on the given
 * executor and posts it to the EventBus from DepsLocator. Each report combines the transport's
 * connection status, the error as ReportingExceptionHandler describes it and, when needed, the
 * full network probe's results. The end report takes the start event it belongs to, so
 * reportConnectionStart must finish first and its result be passed on. Probing blocks the executor
 * thread until the probe task is done.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.CancellationToken;
import com.anchorfree.bolts.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Builds the connection start and end reports, with the network probes' results, the
 * transport's connection status and the error text, and posts them on the EventBus for tracking.
 */
public class ConnectionEventsReporter {

    /**
     * What the running transport knows about its connection.
     */
    public interface ConnectionStatusSource {
        @NonNull
        ConnectionStatus getConnectionStatus();
    }

    private final NetworkFullProbe networkFullProbe;
    private final ConnectionStatusSource connectionStatusSource;
    private final NetworkTypeSource networkTypeSource;
    private final ReportingExceptionHandler reportingExceptionHandler;
    private final ScheduledExecutorService executorService;

    public ConnectionEventsReporter(@NonNull NetworkFullProbe networkFullProbe,
                                    @NonNull ConnectionStatusSource connectionStatusSource,
                                    @NonNull NetworkTypeSource networkTypeSource,
                                    @NonNull ReportingExceptionHandler reportingExceptionHandler,
                                    @NonNull ScheduledExecutorService executorService) {
        this.networkFullProbe = networkFullProbe;
        this.connectionStatusSource = connectionStatusSource;
        this.networkTypeSource = networkTypeSource;
        this.reportingExceptionHandler = reportingExceptionHandler;
        this.executorService = executorService;
    }

    /**
     * The probes' results; without a network there is nothing to probe beyond saying so.
     */
    @NonNull
    private List<NetworkProbeResult> probe() throws InterruptedException {
        // With no network at all the full probe is skipped, and a single result saying the
        // interface is missing stands in for it.
        if (networkTypeSource.getNetworkStatus().getGenericNetworkType() == NetworkStatus.GenericNetworkType.NONE) {
            List<NetworkProbeResult> none = new ArrayList<>();
            none.add(new NetworkProbeResult("network interface", "no", "", false));
            return none;
        }
        Task<List<NetworkProbeResult>> task = networkFullProbe.probe();
        // Blocks this executor thread until the probe finishes; an InterruptedException escapes
        // and faults the calling Task.
        task.waitForCompletion();
        // A failed probe or a null result gives an empty list, so the report still goes out
        // without probe data.
        return task.isFaulted() || task.getResult() == null ? new ArrayList<>() : task.getResult();
    }

    private static void post(Object event) {
        // The bus is looked up on each post rather than held, so it is whatever DepsLocator
        // provides at that moment.
        DepsLocator.instance().provide(EventBus.class).post(event);
    }

    /**
     * A report whose token is cancelled before it is done is made but not posted.
     */
    public Task<EventConnectionStart> reportConnectionStart(@NonNull String transportKey,
                                                            @NonNull ConnectionAttemptId connectionAttemptId,
                                                            @NonNull CancellationToken token,
                                                            @NonNull Bundle extras,
                                                            @Nullable Exception error,
                                                            @Nullable Map<String, String> domainMap) {
        return Task.call(() -> {
            // Arguments are evaluated in order, so the timestamp is taken after probing. The
            // extras are copied, so later changes by the caller do not alter the report.
            EventConnectionStart event = new EventConnectionStart(
                    transportKey,
                    connectionAttemptId,
                    new Bundle(extras),
                    reportingExceptionHandler.describe(error),
                    probe(),
                    connectionStatusSource.getConnectionStatus(),
                    domainMap,
                    System.currentTimeMillis());
            // Cancellation is checked only after the event is built; the event is still returned,
            // so the caller can use it for the end report even when nothing was posted.
            if (!token.isCancellationRequested()) {
                post(event);
            }
            return event;
        }, executorService);
    }

    public Task<EventConnectionEnd> reportConnectionEnd(@NonNull EventConnectionStart start,
                                                        @NonNull String transportId,
                                                        @NonNull TrafficStats trafficStats,
                                                        @Nullable Exception error) {
        // The connection status is read now, while the transport still holds it.
        ConnectionStatus connectionStatus = connectionStatusSource.getConnectionStatus();
        // Runs on the executor like the start report, so the caller's thread is not held by
        // probing.
        return Task.call(() -> {
            // Probes run only when the session ended with an error, and a clean end reports an
            // empty list. There is no cancellation token here: once built, the end event is
            // posted.
            EventConnectionEnd event = new EventConnectionEnd(
                    start,
                    transportId,
                    trafficStats,
                    reportingExceptionHandler.describe(error),
                    error != null ? probe() : new ArrayList<>(),
                    connectionStatus,
                    System.currentTimeMillis());
            post(event);
            return event;
        }, executorService);
    }
}
