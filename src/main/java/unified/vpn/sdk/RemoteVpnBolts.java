/*
 * Wraps a lazily created VpnDaemon behind Task-returning methods. Every method goes through
 * daemon(), which builds the daemon on first use from the EventBus, config source and switcher
 * reader in DepsLocator, so those must be registered before the first call. start and stop return
 * the daemon's own tasks. The getters call the daemon synchronously on the caller's thread and
 * wrap the value in an already-completed task.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

/**
 * The Task face of the VPN daemon. The daemon, one per process, is made on first use from the
 * objects in DepsLocator.
 */
public class RemoteVpnBolts {

    private final Context context;
    /**
     * Null until the first call to daemon(); guarded by this object's lock.
     */
    private VpnDaemon daemon;

    public RemoteVpnBolts(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    private synchronized VpnDaemon daemon() {
        if (daemon == null) {
            DepsLocator deps = DepsLocator.instance();
            daemon = new VpnDaemon(context,
                    deps.provide(EventBus.class),
                    deps.provide(UnifiedSdkConfigSource.class),
                    deps.provide(SwitcherParametersReader.class));
        }
        return daemon;
    }

    @NonNull
    public Task<Void> start(@NonNull String virtualLocation, @NonNull String reason,
                            @NonNull AppPolicy appPolicy, @NonNull Bundle extras) {
        return daemon().start(virtualLocation, reason, appPolicy, extras);
    }

    @NonNull
    public Task<Void> stop(@NonNull String reason) {
        return daemon().stop(reason);
    }

    @NonNull
    public Task<VpnState> getState() {
        // The state is read immediately on the calling thread; the task is already finished when
        // returned.
        return Task.forResult(daemon().getState());
    }

    @NonNull
    public Task<TrafficStats> getTrafficStats() {
        return Task.forResult(daemon().getTrafficStats());
    }

    /**
     * Zero when not connected.
     */
    @NonNull
    public Task<Long> getStartTimestamp() {
        return Task.forResult(daemon().getStartTimestamp());
    }

    /**
     * The credentials of the last session that got them; null before.
     */
    @NonNull
    public Task<VpnServiceCredentials> getLastCredentials() {
        return Task.forResult(daemon().getLastCredentials());
    }

    @NonNull
    public Task<ConnectionStatus> getConnectionStatus() {
        return Task.forResult(daemon().getConnectionStatus());
    }

    @NonNull
    public Task<Bundle> transportBundleOperation(int operation, @NonNull Bundle bundle) {
        // The operation runs before the task is made, so an exception it throws reaches the caller
        // directly instead of faulting the task.
        return Task.forResult(daemon().transportBundleOperation(operation, bundle));
    }

    @NonNull
    public Task<Bundle> sendMessageToDaemon(int code, @NonNull Bundle data) {
        // Unlike the getters, Task.call catches an exception from onMessage and returns it as a
        // faulted task, which RemoteDaemonService then logs.
        return Task.call(() -> daemon().onMessage(code, data));
    }
}
