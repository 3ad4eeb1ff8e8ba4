package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.Task;

import java.util.Map;

/**
 * Task-based partner API client. Failed tasks carry NetworkRelatedException (no reply) or
 * PartnerApiException (error reply).
 */
interface IPartnerApi {
    /**
     * Logs in and stores the access token in the token repository.
     */
    Task<User> login(@NonNull AuthMethod authMethod, @NonNull Bundle params, @NonNull Bundle extras);

    Task<User> currentUser(@NonNull Bundle params);

    Task<PartnerApiCredentials> credentials(@Nullable String country, @NonNull Bundle params);

    Task<AvailableLocations> locations(@NonNull ConnectionType type, @NonNull Bundle params);

    Task<RemainingTraffic> remainingTraffic(@NonNull Bundle params);

    Task<BaseResponse> purchase(@NonNull String sku, @Nullable String offerId, @NonNull Bundle params);

    Task<BaseResponse> deletePurchase(int purchaseId, @NonNull Bundle params);

    Task<CallbackData> remoteConfig();

    /**
     * Generic call: params go in the query (GET, DELETE) or as a form (POST, PUT) unless jsonBody
     * is given; the reply is parsed as type.
     */
    <T> Task<T> request(@NonNull String method, @NonNull String path, @NonNull Map<String, String> params,
                        @Nullable String jsonBody, @NonNull Map<String, String> headers, @Nullable Bundle analytics,
                        @NonNull Class<T> type, @Nullable IAnalyticsExtender<T> extender, boolean handleBody);

    /**
     * Generic call whose result is the raw reply.
     */
    Task<CallbackData> requestRaw(@NonNull String method, @NonNull String path, @NonNull Map<String, String> headers,
                                  @Nullable Bundle analytics, @Nullable IAnalyticsExtender<CallbackData> extender);

    Task<BaseResponse> perf(@NonNull ConnectionTestEvent event);

    Task<BaseResponse> reportError(@NonNull ConnectionErrorEvent event);
}
