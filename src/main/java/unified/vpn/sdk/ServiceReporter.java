/*
 * Reports connection start and end events through a ConnectionEventsReporter that
 * onTransportChanged must create first, since both report methods read it. Each start report gets
 * a fresh cancellation token, and any earlier one is cancelled; cancelReport and stopVpn cancel
 * the current one. Before a start is reported, the credential-renewal error is either passed
 * through, when credentials exist, or first mapped via ServiceCredentials and VpnException into an
 * exception plus tracking extras. End reports add the StateHolder's traffic stats.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import com.anchorfree.bolts.CancellationToken;
import com.anchorfree.bolts.CancellationTokenSource;
import com.anchorfree.bolts.Task;
import com.anchorfree.toolkit.utils.ObjectHelper;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

class ServiceReporter {

    private final StateHolder stateHolder;
    private final ReportingExceptionHandler reportingExceptionHandler;
    /**
     * Only handed on to each new ConnectionEventsReporter.
     */
    private ScheduledExecutorService executorService;

    private ConnectionEventsReporter connectionEventsReporter;
    private CancellationTokenSource awaitReportingToken = new CancellationTokenSource();
    private final ServiceCredentials serviceCredentials;


    public ServiceReporter(StateHolder stateHolder,
                           ScheduledExecutorService executorService,
                           ServiceCredentials serviceCredentials,
                           ReportingExceptionHandler reportingExceptionHandler) {

        this.stateHolder = stateHolder;
        this.executorService = executorService;
        this.serviceCredentials = serviceCredentials;
        this.reportingExceptionHandler = reportingExceptionHandler;
    }

    /**
     * resultExtras is the same Bundle later sent with the start event, so whatever
     * handleTrackingException writes into it travels with the report.
     */
    private Task<Exception> reportingException(Bundle extras, Exception error, Bundle resultExtras) {
        return serviceCredentials.handleReportingException(extras, error)
                .continueWith(task -> VpnException.handleTrackingException(task.getResult(), resultExtras));
    }

    public void cancelReport() {
        awaitReportingToken.cancel();
    }

    public void onTransportChanged(NetworkFullProbe networkFullProbe,
                                   NetworkTypeSource networkTypeSource,
                                   ConnectionEventsReporter.ConnectionStatusSource connectionStatusSource) {

        // A later call replaces the reporter, but start reports already chained keep the one they
        // captured.
        connectionEventsReporter = new ConnectionEventsReporter(
                networkFullProbe,
                connectionStatusSource,
                networkTypeSource,
                reportingExceptionHandler,
                executorService);
    }

    public Task<EventConnectionEnd> reportConnectionEnd(boolean isVpnStarted,
                                                        EventConnectionStart start,
                                                        String transportId,
                                                        Exception causeOfFailure) {
        // Three outcomes: not started gives a failed task, started without a start event gives a
        // null result, and only started with a start event produces a real end report.
        if (isVpnStarted) {
            if (start != null) {
                return ObjectHelper.requireNonNull(connectionEventsReporter)
                        .reportConnectionEnd(start, transportId, stateHolder.getTrafficStats(), causeOfFailure);
            }
        } else {
            return Task.forError(new RuntimeException());
        }
        return Task.forResult(null);
    }

    public Task<EventConnectionStart> reportConnectionStart(Bundle extras,
                                                            String transportKey,
                                                            Task<VpnServiceCredentials> renewCredentialsTask,
                                                            VpnServiceCredentials credentials) {
        // Cancelling first signals any earlier start report still holding the old token; the new
        // source serves this attempt only.
        awaitReportingToken.cancel();
        awaitReportingToken = new CancellationTokenSource();

        final Bundle eventConnectionStartResultExtras;
        final Task<Exception> reportingExceptionTask;
        final Map<String, String> appPolicyDomainMap;

        if (credentials != null) {
            eventConnectionStartResultExtras = credentials.trackingData;
            // With credentials, the renewal error, which is null if renewal succeeded, is used as
            // is, with no mapping step.
            reportingExceptionTask = Task.forResult(renewCredentialsTask.getError());
            appPolicyDomainMap = credentials.getDomainMap();
        } else {
            eventConnectionStartResultExtras = new Bundle();
            // Without credentials the error goes through the adapter's reporting params first, and
            // the new empty Bundle collects tracking data for the event.
            reportingExceptionTask = reportingException(extras, renewCredentialsTask.getError(), eventConnectionStartResultExtras);
            appPolicyDomainMap = null;
        }

        // Token and reporter are taken now, not when the continuation runs.
        final CancellationToken token = awaitReportingToken.getToken();
        final ConnectionEventsReporter reporter = ObjectHelper.requireNonNull(connectionEventsReporter);

        return reportingExceptionTask.continueWithTask(task -> reporter.reportConnectionStart(
                transportKey,
                stateHolder.getConnectionAttemptId(),
                token,
                eventConnectionStartResultExtras,
                task.getResult(),
                appPolicyDomainMap));
    }

    /**
     * Same cancellation as cancelReport, but any Throwable from cancelling is swallowed so
     * stopping does not fail here.
     */
    public void stopVpn() {
        try {
            awaitReportingToken.cancel();
        } catch (Throwable e) {
            // failures while cancelling are ignored
        }
    }

}
