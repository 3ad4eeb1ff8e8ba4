/*
 * Wraps a CredentialsSourceAdapter built from the context, plus a swappable CaptivePortalChecker,
 * and turns their calls into Bolts tasks for the VPN start path. Credentials load on the
 * background executor under the caller's cancellation token, and the captive-portal callback is
 * bridged into a task. Reporting errors are mapped through the adapter, and a preload can start
 * after a connect. cancelLoad goes straight to the adapter, apart from any task token.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.os.Bundle;

import com.anchorfree.bolts.CancellationToken;
import com.anchorfree.bolts.Task;
import com.anchorfree.bolts.TaskCompletionSource;

class ServiceCredentials {

    private final VpnRouter vpnRouter;
    private final CredentialsSourceAdapter credentialsSourceAdapter;
    private final Context context;
    /**
     * Starts as DefaultCaptivePortalChecker; setCaptivePortal replaces it for later checks only,
     * not for one already running.
     */
    private CaptivePortalChecker captivePortalChecker = new DefaultCaptivePortalChecker();

    public ServiceCredentials(Context context, VpnRouter vpnRouter) {
        this.context = context;
        this.vpnRouter = vpnRouter;
        this.credentialsSourceAdapter = new CredentialsSourceAdapter(context);
    }

    public void cancelLoad() {
        credentialsSourceAdapter.cancelLoad();
    }

    public Task<Void> checkCaptivePortal(Bundle extras, CancellationToken cancellationToken) {

        TaskCompletionSource<Void> responseTcs = new TaskCompletionSource<>();
        // The try* setters let cancellation, completion and error race: whichever comes first
        // settles the task and the later ones are ignored.
        cancellationToken.register(responseTcs::trySetCancelled);

        try {
            captivePortalChecker.checkCaptivePortal(context, vpnRouter, new CompletableCallback() {
                @Override
                public void complete() {
                    responseTcs.trySetResult(null);
                }

                @Override
                public void error(VpnException e) {
                    responseTcs.trySetError(e);
                }
            }, extras);
        } catch (Throwable e) {
            // A checker that throws synchronously yields an already-successful task, so the caller
            // proceeds just as if the check had completed.
            return Task.forResult(null);
        }

        return responseTcs.getTask();
    }

    public Task<Exception> handleReportingException(Bundle extras, Exception error) {
        // No executor is given here, unlike loadCredentials; the task's result is the exception
        // the adapter returns for reporting.
        return Task.call(() -> credentialsSourceAdapter.getReportingParams(extras, error));
    }

    public Task<VpnServiceCredentials> loadCredentials(String virtualLocation,
                                                       String reason,
                                                       ConnectionAttemptId connectionAttemptId,
                                                       AppPolicy policy,
                                                       Bundle callerExtras,
                                                       boolean usePreloadedCreds,
                                                       CancellationToken cancelCredentialLoadingToken) {

        // If the token is cancelled before the callable starts, the task ends cancelled; once the
        // adapter call is running, cancelLoad is the way to stop it.
        return Task.call(() -> credentialsSourceAdapter.loadCredentials(
                virtualLocation, reason, connectionAttemptId, policy, callerExtras, usePreloadedCreds),
                Task.BACKGROUND_EXECUTOR, cancelCredentialLoadingToken);
    }

    public Task<VpnServiceCredentials> requestPreloadCredentialsAfterSuccessfulConnect(Task<VpnServiceCredentials> task,
                                                                                       String virtualLocation,
                                                                                       Bundle callerExtras) {

        // Fires a preload for the same location and extras, then hands back the given task
        // untouched so it can stay in a chain.
        credentialsSourceAdapter.preloadCredentials(virtualLocation, callerExtras);
        return task;
    }

    public void setCaptivePortal(CaptivePortalChecker captivePortalChecker) {
        this.captivePortalChecker = captivePortalChecker;
    }
}
