package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Backend facade that hands every call, with its arguments unchanged, to one CarrierBackend. It
 * adds no state, caching or thread switching, so threading and callback timing are the carrier
 * backend's.
 */
class BackendImpl implements Backend {
    private final CarrierBackend carrierBackend;

    BackendImpl(@NonNull CarrierBackend carrierBackend) {
        this.carrierBackend = carrierBackend;
    }

    @Override
    public void currentUser(@NonNull Callback<User> callback) {
        carrierBackend.currentUser(callback);
    }

    @Override
    public void currentUser(@NonNull Bundle data, @NonNull Callback<User> callback) {
        carrierBackend.currentUser(data, callback);
    }

    /**
     * Synchronous form; the callback overload below gives the same answer asynchronously.
     */
    @Override
    public boolean isLoggedIn() {
        return carrierBackend.isLoggedIn();
    }

    /**
     * May be null, as the annotation declares; callers must check before use.
     */
    @Nullable
    @Override
    public String getAccessToken() {
        return carrierBackend.getAccessToken();
    }

    @Override
    public void getAccessToken(Callback<String> callback) {
        carrierBackend.getAccessToken(callback);
    }

    @Override
    public void isLoggedIn(@NonNull Callback<Boolean> isLoggedInCallback) {
        carrierBackend.isLoggedIn(isLoggedInCallback);
    }

    /**
     * The returned subscription is the carrier backend's own object, passed back as is.
     */
    @NonNull
    @Override
    public ObservableSubscription listenIsLoggedIn(@NonNull Callback<Boolean> callback) {
        return carrierBackend.listenIsLoggedIn(callback);
    }

    @Override
    public void login(AuthMethod authMethod, Callback<User> userCallback) {
        carrierBackend.login(authMethod, userCallback);
    }

    @Override
    public void login(AuthMethod authMethod, @NonNull Bundle params, Callback<User> userCallback) {
        carrierBackend.login(authMethod, params, userCallback);
    }

    /**
     * Params and extras are both passed through untouched; this class never merges or inspects
     * them.
     */
    @Override
    public void login(AuthMethod authMethod, @NonNull Bundle params, @NonNull Bundle extras, Callback<User> userCallback) {
        carrierBackend.login(authMethod, params, extras, userCallback);
    }

    @Override
    public void logout(@NonNull CompletableCallback callback) {
        carrierBackend.logout(callback);
    }

    @Override
    public void logout(@NonNull Bundle params, @NonNull CompletableCallback callback) {
        carrierBackend.logout(params, callback);
    }

    @Override
    public void locations(ConnectionType connectionType, Callback<AvailableLocations> callback) {
        carrierBackend.locations(connectionType, callback);
    }

    @Override
    public void locations(ConnectionType connectionType, @NonNull Bundle params, Callback<AvailableLocations> callback) {
        carrierBackend.locations(connectionType, params, callback);
    }


    @Override
    public void remainingTraffic(@NonNull Bundle params, @NonNull Callback<RemainingTraffic> callback) {
        carrierBackend.remainingTraffic(params, callback);
    }

    @Override
    public void remainingTraffic(@NonNull Callback<RemainingTraffic> callback) {
        carrierBackend.remainingTraffic(callback);
    }

    /**
     * purchaseId is not checked here; any int reaches the carrier backend.
     */
    @Override
    public void deletePurchase(int purchaseId, @NonNull CompletableCallback callback) {
        carrierBackend.deletePurchase(purchaseId, callback);
    }


    @Override
    public void deletePurchase(int purchaseId, @NonNull Bundle params, @NonNull CompletableCallback callback) {
        carrierBackend.deletePurchase(purchaseId, params, callback);
    }

    @Override
    public void purchase(@NonNull String sku, @NonNull CompletableCallback callback) {
        carrierBackend.purchase(sku, callback);
    }

    /**
     * offerId may be null and is forwarded as null.
     */
    @Override
    public void purchase(@NonNull String sku, @Nullable String offerId, @NonNull CompletableCallback callback) {
        carrierBackend.purchase(sku, offerId, callback);
    }

    @Override
    public void purchase(@NonNull String sku, @NonNull Bundle params, @NonNull CompletableCallback callback) {
        carrierBackend.purchase(sku, params, callback);
    }

    @Override
    public void purchase(@NonNull String sku, @Nullable String offerId, @NonNull Bundle params, @NonNull CompletableCallback callback) {
        carrierBackend.purchase(sku, offerId, params, callback);
    }
}
