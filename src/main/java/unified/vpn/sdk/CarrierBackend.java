/*
 * Wraps a partner API client for one carrier and hands each result to a Callback or
 * CompletableCallback on the executor given at construction. Network calls go through deliver or
 * complete, which attach a continuation to the API's Bolts task. Login and credentials add a step
 * before that continuation to update local state. Login state and the access token are read from
 * the token repository without a server call, and logout only clears the local stores. Overloads
 * without a Bundle pass Bundle.EMPTY.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.Task;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Backend of one carrier over the partner API client: turns its tasks into callbacks on the given
 * executor. A successful login posts CarrierLoginEvent; logout forgets the token and credentials.
 */
public class CarrierBackend {
    private final String carrierId;
    private final IPartnerApi api;
    private final TokenRepository tokenRepository;
    private final CredentialsStorage credentialsStorage;
    private final EventBus eventBus;
    private final Executor executor;

    /**
     * Package-private; CarrierFactory.createBackend builds it with the same stores it gives the
     * API client.
     */
    CarrierBackend(String carrierId, IPartnerApi api, TokenRepository tokenRepository,
                   CredentialsStorage credentialsStorage, EventBus eventBus, Executor executor) {
        this.carrierId = carrierId;
        this.api = api;
        this.tokenRepository = tokenRepository;
        this.credentialsStorage = credentialsStorage;
        this.eventBus = eventBus;
        this.executor = executor;
    }

    public void currentUser(@NonNull Callback<User> callback) {
        currentUser(Bundle.EMPTY, callback);
    }

    public void currentUser(@NonNull Bundle data, @NonNull Callback<User> callback) {
        // The whole Bundle goes to the API client, and the user reaches the callback through
        // deliver.
        deliver(api.currentUser(data), callback);
    }

    public boolean isLoggedIn() {
        // A local check only: it is true while the stored token is valid, and no server call is
        // made.
        return tokenRepository.isValid();
    }

    public void isLoggedIn(@NonNull Callback<Boolean> callback) {
        // The answer comes on the executor and is never a failure.
        executor.execute(() -> callback.success(isLoggedIn()));
    }

    @NonNull
    public ObservableSubscription listenIsLoggedIn(@NonNull Callback<Boolean> callback) {
        // Each change in the token repository re-reads the login state and posts it to the
        // callback through the executor.
        return tokenRepository.listen(() -> isLoggedIn(callback));
    }

    @Nullable
    public String getAccessToken() {
        // Nullable, so callers must expect null.
        return tokenRepository.getAccessToken();
    }

    public void getAccessToken(Callback<String> callback) {
        executor.execute(() -> callback.success(getAccessToken()));
    }

    public void login(AuthMethod authMethod, Callback<User> callback) {
        login(authMethod, Bundle.EMPTY, callback);
    }

    public void login(AuthMethod authMethod, @NonNull Bundle params, Callback<User> callback) {
        login(authMethod, params, Bundle.EMPTY, callback);
    }

    public void login(AuthMethod authMethod, @NonNull Bundle params, @NonNull Bundle extras, Callback<User> callback) {
        deliver(api.login(authMethod, params, extras).continueWith(task -> {
            // Rethrowing keeps a failed login from clearing credentials or posting the event, and
            // it sends the error to callback.failure.
            if (task.isFaulted()) {
                throw task.getError();
            }
            // credentials of an earlier session are not this user's
            credentialsStorage.reset();
            // The event is posted before this continuation returns the user, so it comes ahead of
            // the callback's success.
            eventBus.post(new CarrierLoginEvent(carrierId));
            return task.getResult();
        }), callback);
    }

    public void logout(@NonNull CompletableCallback callback) {
        logout(Bundle.EMPTY, callback);
    }

    public void logout(@NonNull Bundle params, @NonNull CompletableCallback callback) {
        // No server call is made and params is unused: both local stores are cleared, then the
        // callback always completes.
        tokenRepository.reset();
        credentialsStorage.reset();
        executor.execute(callback::complete);
    }

    public void locations(ConnectionType connectionType, Callback<AvailableLocations> callback) {
        locations(connectionType, Bundle.EMPTY, callback);
    }

    public void locations(ConnectionType connectionType, @NonNull Bundle params, Callback<AvailableLocations> callback) {
        deliver(api.locations(connectionType, params), callback);
    }

    public void remainingTraffic(@NonNull Callback<RemainingTraffic> callback) {
        remainingTraffic(Bundle.EMPTY, callback);
    }

    public void remainingTraffic(@NonNull Bundle params, @NonNull Callback<RemainingTraffic> callback) {
        deliver(api.remainingTraffic(params), callback);
    }

    public void deletePurchase(int purchaseId, @NonNull CompletableCallback callback) {
        deletePurchase(purchaseId, Bundle.EMPTY, callback);
    }

    public void deletePurchase(int purchaseId, @NonNull Bundle params, @NonNull CompletableCallback callback) {
        // Purchase calls finish through complete, so the caller learns only success or error.
        complete(api.deletePurchase(purchaseId, params), callback);
    }

    public void purchase(@NonNull String sku, @NonNull CompletableCallback callback) {
        purchase(sku, null, Bundle.EMPTY, callback);
    }

    public void purchase(@NonNull String sku, @Nullable String offerId, @NonNull CompletableCallback callback) {
        purchase(sku, offerId, Bundle.EMPTY, callback);
    }

    public void purchase(@NonNull String sku, @NonNull Bundle params, @NonNull CompletableCallback callback) {
        purchase(sku, null, params, callback);
    }

    public void purchase(@NonNull String sku, @Nullable String offerId, @NonNull Bundle params,
                         @NonNull CompletableCallback callback) {
        complete(api.purchase(sku, offerId, params), callback);
    }

    /**
     * Stored credentials while they are unexpired, else new ones from the server's default
     * location.
     */
    public void credentials(@NonNull Callback<PartnerApiCredentials> callback) {
        credentials(null, callback);
    }

    /**
     * New credentials for a location (null or empty: the server's default), stored for later.
     */
    public void credentials(@Nullable String country, @NonNull Callback<PartnerApiCredentials> callback) {
        // Only a null country takes the stored credentials, and only while they are valid; an
        // empty string still goes to the server. For example, credentials(null) after
        // credentials("de") gives back the de credentials while they are unexpired.
        if (country == null && credentialsStorage.isValid()) {
            deliver(Task.forResult(credentialsStorage.credentials()), callback);
            return;
        }
        deliver(api.credentials(country, Bundle.EMPTY).continueWith(task -> {
            if (task.isFaulted()) {
                throw task.getError();
            }
            // This overwrites whatever was stored, whichever country was asked for.
            credentialsStorage.store(task.getResult());
            return task.getResult();
        }), callback);
    }

    public void postRequest(@NonNull String path, @NonNull Map<String, String> params,
                            @NonNull CompletableCallback callback) {
        // The reply is parsed as BaseResponse only to learn success or failure; params go as a
        // map, with no JSON body, extra headers, analytics or extender.
        complete(api.request("POST", path, params, null, Collections.emptyMap(), null, BaseResponse.class,
                null, true), callback);
    }

    public <T> void postRequest(@NonNull String path, @NonNull Map<String, String> params,
                                @NonNull Class<T> type, @NonNull Callback<T> callback) {
        deliver(api.request("POST", path, params, null, Collections.emptyMap(), null, type, null, true), callback);
    }

    public <T> void postRequest(@NonNull String path, @NonNull String jsonBody, @NonNull Map<String, String> headers,
                                @NonNull Class<T> type, @Nullable Bundle analytics,
                                @Nullable IAnalyticsExtender<T> extender, boolean handleBody,
                                @NonNull Callback<T> callback) {
        // This form sends the given JSON body with an empty params map and passes headers,
        // analytics, extender and handleBody through.
        deliver(api.request("POST", path, Collections.emptyMap(), jsonBody, headers, analytics, type, extender,
                handleBody), callback);
    }

    public void putRequest(@NonNull String path, @NonNull Map<String, String> params,
                           @NonNull CompletableCallback callback) {
        complete(api.request("PUT", path, params, null, Collections.emptyMap(), null, BaseResponse.class,
                null, true), callback);
    }

    public void deleteRequest(@NonNull String path, @NonNull Map<String, String> params,
                              @NonNull CompletableCallback callback) {
        complete(api.request("DELETE", path, params, null, Collections.emptyMap(), null, BaseResponse.class,
                null, true), callback);
    }

    public <T> void getRequest(@NonNull String path, @NonNull Map<String, String> params,
                               @NonNull Class<T> type, @NonNull Callback<T> callback) {
        deliver(api.request("GET", path, params, null, Collections.emptyMap(), null, type, null, true), callback);
    }

    /**
     * GET whose result is the raw reply; headers are sent as given.
     */
    public void getRequest(@NonNull String path, @NonNull Map<String, String> headers, @Nullable Bundle analytics,
                           @Nullable IAnalyticsExtender<CallbackData> extender,
                           @NonNull Callback<CallbackData> callback) {
        deliver(api.requestRaw("GET", path, headers, analytics, extender), callback);
    }

    public void remoteConfig(@NonNull Callback<CallbackData> callback) {
        deliver(api.remoteConfig(), callback);
    }

    /**
     * Bolts runs the continuation from callbackContinue on the executor, so each callback runs
     * there and not on the thread that finished the task.
     */
    private <T> void deliver(Task<T> task, Callback<T> callback) {
        task.continueWith(BoltsExtensions.callbackContinue(callback), executor);
    }

    private <T> void complete(Task<T> task, CompletableCallback callback) {
        // Works like deliver, but the task's result is not passed on: the CompletableCallback
        // learns only completion or error.
        task.continueWith(BoltsExtensions.<T>callbackContinue(callback), executor);
    }
}
