/*
 * Declares the calls of a carrier's partner backend. Each call answers through a callback, except
 * the synchronous forms of isLoggedIn and getAccessToken. Most calls come in a short form and in a
 * form that also takes a Bundle of params. CarrierBackend offers the same calls and fills the
 * short forms with Bundle.EMPTY.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Partner backend of one carrier: login state, user, locations, traffic and purchases.
 */
public interface Backend {
    void currentUser(@NonNull Callback<User> callback);

    void currentUser(@NonNull Bundle data, @NonNull Callback<User> callback);

    boolean isLoggedIn();

    void isLoggedIn(@NonNull Callback<Boolean> isLoggedInCallback);

    @NonNull
    ObservableSubscription listenIsLoggedIn(@NonNull Callback<Boolean> callback);

    /**
     * Nullable, so callers must handle having no token.
     */
    @Nullable
    String getAccessToken();

    void getAccessToken(Callback<String> callback);

    /**
     * The three login overloads differ only in which of the params and extras Bundles they accept.
     */
    void login(AuthMethod authMethod, Callback<User> userCallback);

    void login(AuthMethod authMethod, @NonNull Bundle params, Callback<User> userCallback);

    void login(AuthMethod authMethod, @NonNull Bundle params, @NonNull Bundle extras, Callback<User> userCallback);

    void logout(@NonNull CompletableCallback callback);

    void logout(@NonNull Bundle params, @NonNull CompletableCallback callback);

    void locations(ConnectionType connectionType, Callback<AvailableLocations> callback);

    void locations(ConnectionType connectionType, @NonNull Bundle params, Callback<AvailableLocations> callback);

    void remainingTraffic(@NonNull Bundle params, @NonNull Callback<RemainingTraffic> callback);

    void remainingTraffic(@NonNull Callback<RemainingTraffic> callback);

    void deletePurchase(int purchaseId, @NonNull CompletableCallback callback);

    void deletePurchase(int purchaseId, @NonNull Bundle params, @NonNull CompletableCallback callback);

    void purchase(@NonNull String sku, @NonNull CompletableCallback callback);

    /**
     * offerId may be null; in CarrierBackend the overloads that lack it pass null.
     */
    void purchase(@NonNull String sku, @Nullable String offerId, @NonNull CompletableCallback callback);

    void purchase(@NonNull String sku, @NonNull Bundle params, @NonNull CompletableCallback callback);

    void purchase(@NonNull String sku, @Nullable String offerId, @NonNull Bundle params, @NonNull CompletableCallback callback);
}
