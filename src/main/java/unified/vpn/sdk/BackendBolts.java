package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.anchorfree.bolts.Task;

import java.util.Map;

/**
 * Turns callback-style CarrierBackend calls into Bolts Tasks. Each method makes a new callback
 * task, hands it to the backend and returns its Task, which finishes when the backend invokes that
 * callback.
 */
class BackendBolts {
    private final CarrierBackend backend;

    public BackendBolts(@NonNull CarrierBackend backend) {
        this.backend = backend;
    }

    /**
     * Every call starts a fresh backend request; tasks are never cached or shared between calls.
     */
    @NonNull
    public Task<User> currentUser() {
        BoltsExtensions.CallbackTask<User> task = new BoltsExtensions.CallbackTask<>();
        backend.currentUser(task);
        return task.getTask();
    }

    public Task<PartnerApiCredentials> credentials() {
        BoltsExtensions.CallbackTask<PartnerApiCredentials> task = new BoltsExtensions.CallbackTask<>();
        backend.credentials(task);
        return task.getTask();
    }

    @NonNull
    public Task<Boolean> isLoggedIn() {
        BoltsExtensions.CallbackTask<Boolean> task = new BoltsExtensions.CallbackTask<>();
        backend.isLoggedIn(task);
        return task.getTask();
    }

    @NonNull
    public Task<User> login(@NonNull AuthMethod authMethod, @NonNull Bundle params) {
        BoltsExtensions.CallbackTask<User> task = new BoltsExtensions.CallbackTask<>();
        backend.login(authMethod, params, task);
        return task.getTask();
    }

    /**
     * The returned Task is Void and carries no result value, only completion or an error.
     */
    @NonNull
    public Task<Void> postRequest(@NonNull String apiPath, @NonNull Map<String, String> params) {
        BoltsExtensions.CompletableCallbackTask task = new BoltsExtensions.CompletableCallbackTask();
        backend.postRequest(apiPath, params, task);
        return task.getTask();
    }

    /**
     * responseType fixes the Task's result type T and is passed on to the backend unchanged.
     */
    @NonNull
    public <T> Task<T> postRequest(@NonNull String apiPath, @NonNull Map<String, String> params, @NonNull Class<T> responseType) {
        BoltsExtensions.CallbackTask<T> task = new BoltsExtensions.CallbackTask<>();
        backend.postRequest(apiPath, params, responseType, task);
        return task.getTask();
    }

    @NonNull
    public Task<Void> putRequest(@NonNull String apiPath, @NonNull Map<String, String> params) {
        BoltsExtensions.CompletableCallbackTask task = new BoltsExtensions.CompletableCallbackTask();
        backend.putRequest(apiPath, params, task);
        return task.getTask();
    }
    @NonNull
    public Task<Void> deleteRequest(@NonNull String path, @NonNull Map<String, String> params) {
        BoltsExtensions.CompletableCallbackTask task = new BoltsExtensions.CompletableCallbackTask();
        backend.deleteRequest(path, params, task);
        return task.getTask();
    }

    @NonNull
    public <T> Task<T> getRequest(@NonNull String path, @NonNull Map<String, String> params, @NonNull Class<T> responseType) {
        BoltsExtensions.CallbackTask<T> task = new BoltsExtensions.CallbackTask<>();
        backend.getRequest(path, params, responseType, task);
        return task.getTask();
    }


    /**
     * Same pattern; the Task resolves with whatever CallbackData the backend delivers.
     */
    @NonNull
    public Task<CallbackData> remoteConfig() {
        BoltsExtensions.CallbackTask<CallbackData> task = new BoltsExtensions.CallbackTask<>();
        backend.remoteConfig(task);
        return task.getTask();
    }

    @NonNull
    public Task<RemainingTraffic> remainingTraffic() {
        BoltsExtensions.CallbackTask<RemainingTraffic> task = new BoltsExtensions.CallbackTask<>();
        backend.remainingTraffic(task);
        return task.getTask();
    }

}
