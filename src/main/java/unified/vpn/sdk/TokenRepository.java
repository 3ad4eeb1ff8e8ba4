/*
 * Exposes storing, checking, resetting and change-listening for the token; listen hands back an
 * ObservableSubscription.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * Keeps the partner access token.
 */
interface TokenRepository {
    @NonNull
    String getAccessToken();

    boolean isValid();

    @NonNull
    ObservableSubscription listen(@NonNull ObservableListener listener);

    void reset();

    void store(@NonNull String accessToken);
}
