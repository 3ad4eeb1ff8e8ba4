/*
 * Turns each partner API operation into an HTTP call and hands back a Task for its result. Public
 * methods flatten their Bundle params into a string map and pass it to request() or requestRaw().
 * Those make a TaskCompletionSource, and send() does the network work on a background thread.
 * execute() walks the rotator's URLs with buildRequest(), and a NetworkCallback, built once the
 * reply is in, parses it and completes the task through complete(). The access token is shared
 * state: login() stores it in the token repository, and buildRequest() reads it again for every
 * request.
 */
package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.Task;
import com.anchorfree.bolts.TaskCompletionSource;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Partner API client over OkHttp. Each call runs in the background, tries the rotator's URLs in
 * order until one answers, and hands the reply to a NetworkCallback. The access token is sent as
 * the "access_token" query parameter.
 */
class PartnerApi implements IPartnerApi {
    private static final Logger LOGGER = Logger.create("PartnerApi");
    /**
     * Shared base client; each instance derives its own client from it with newBuilder(), which in
     * OkHttp shares the connection pool and dispatcher.
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final PartnerApiBuilder parts;
    private final OkHttpClient client;
    private final Gson gson = new Gson();
    private final JsonParser jsonParser = new JsonParser(gson);

    PartnerApi(PartnerApiBuilder parts, CachedDns dns) {
        this.parts = parts;
        // The per-instance client resolves hosts through the cached DNS passed in, not the system
        // default.
        this.client = BASE_CLIENT.newBuilder().dns(dns).build();
    }

    @Override
    public Task<User> login(@NonNull AuthMethod authMethod, @NonNull Bundle params, @NonNull Bundle extras) {
        // The fixed fields below are put after the caller's params, so a param with the same key,
        // for example "carrier_id", is overwritten.
        Map<String, String> form = toMap(params);
        form.put("auth_method", authMethod.getType());
        form.put("carrier_id", parts.clientInfo.getCarrierId());
        form.put("device_id", deviceId());
        form.put("app_version", String.valueOf(parts.appVersion));
        form.put("sdk_version", String.valueOf(parts.sdkVersion));
        form.put("package", parts.packageNameProvider.getPackageName());
        return request("POST", "/user/login", form, null, Collections.emptyMap(), extras, LoginResponse.class, null, true)
                .continueWith(task -> {
                    // Rethrowing makes the returned task fault with the same VpnException that the
                    // request task carried.
                    if (task.isFaulted()) {
                        throw task.getError();
                    }
                    // The token is stored before the User is returned, so every call built after
                    // login carries it as the access_token query parameter.
                    parts.tokenRepository.store(task.getResult().getAccessToken());
                    return new User(task.getResult().getSubscriber());
                });
    }

    @Override
    public Task<User> currentUser(@NonNull Bundle params) {
        return request("GET", "/user/current", toMap(params), null, Collections.emptyMap(), null, User.class, null, true);
    }

    @Override
    public Task<PartnerApiCredentials> credentials(@Nullable String country, @NonNull Bundle params) {
        Map<String, String> form = toMap(params);
        // A null or empty country leaves the key out of the form entirely.
        if (country != null && !country.isEmpty()) {
            form.put("country", country);
        }
        return request("POST", "/user/provide", form, null, Collections.emptyMap(), null,
                PartnerApiCredentials.class, null, true);
    }

    @Override
    public Task<AvailableLocations> locations(@NonNull ConnectionType type, @NonNull Bundle params) {
        // Because this is a GET, buildRequest puts these entries in the query string, not in a
        // body.
        Map<String, String> query = toMap(params);
        query.put("type", type.getName());
        return request("GET", "/user/countries", query, null, Collections.emptyMap(), null,
                AvailableLocations.class, null, true);
    }

    @Override
    public Task<RemainingTraffic> remainingTraffic(@NonNull Bundle params) {
        return request("GET", "/user/remaining-traffic", toMap(params), null, Collections.emptyMap(), null,
                RemainingTraffic.class, null, true);
    }

    @Override
    public Task<BaseResponse> purchase(@NonNull String sku, @Nullable String offerId, @NonNull Bundle params) {
        Map<String, String> form = toMap(params);
        form.put("sku", sku);
        // Only null drops offer_id; an empty string is still sent, unlike country in
        // credentials().
        if (offerId != null) {
            form.put("offer_id", offerId);
        }
        return request("POST", "/user/purchase", form, null, Collections.emptyMap(), null, BaseResponse.class, null, true);
    }

    @Override
    public Task<BaseResponse> deletePurchase(int purchaseId, @NonNull Bundle params) {
        Map<String, String> query = toMap(params);
        // DELETE gets no form body in buildRequest, so purchase_id travels in the query string.
        query.put("purchase_id", String.valueOf(purchaseId));
        return request("DELETE", "/user/purchase", query, null, Collections.emptyMap(), null,
                BaseResponse.class, null, true);
    }

    @Override
    public Task<CallbackData> remoteConfig() {
        // Returns the raw reply rather than a parsed type; no params or JSON body are sent.
        return requestRaw("GET", "/user/remote-config", Collections.emptyMap(), null, null);
    }

    @Override
    public Task<BaseResponse> perf(@NonNull ConnectionTestEvent event) {
        // With a non-null JSON body, buildRequest sends the serialised event as application/json
        // and ignores the (empty) params.
        return request("POST", "/user/perf", Collections.emptyMap(), gson.toJson(event), Collections.emptyMap(),
                null, BaseResponse.class, null, true);
    }

    @Override
    public Task<BaseResponse> reportError(@NonNull ConnectionErrorEvent event) {
        return request("POST", "/user/report-error", Collections.emptyMap(), gson.toJson(event),
                Collections.emptyMap(), null, BaseResponse.class, null, true);
    }

    @Override
    public <T> Task<T> request(@NonNull String method, @NonNull String path, @NonNull Map<String, String> params,
                               @Nullable String jsonBody, @NonNull Map<String, String> headers,
                               @Nullable Bundle analytics, @NonNull Class<T> type,
                               @Nullable IAnalyticsExtender<T> extender, boolean handleBody) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        // The factory runs only after the reply or failure is known, so the callback gets the
        // tracking data; complete(source) turns its success or failure into the task's result or
        // error.
        send(method, path, params, jsonBody, headers, analytics, (tracking, data) ->
                new NetworkCallback<>(jsonParser, type, tracking, orEmpty(extender), complete(source), handleBody));
        return source.getTask();
    }

    @Override
    public Task<CallbackData> requestRaw(@NonNull String method, @NonNull String path,
                                         @NonNull Map<String, String> headers, @Nullable Bundle analytics,
                                         @Nullable IAnalyticsExtender<CallbackData> extender) {
        TaskCompletionSource<CallbackData> source = new TaskCompletionSource<>();
        IAnalyticsExtender<CallbackData> ext = orEmpty(extender);
        // The reply is parsed as BaseResponse only so NetworkCallback can decide success or
        // failure; on success the task gets the raw CallbackData, not the parsed object.
        send(method, path, Collections.emptyMap(), null, headers, analytics, (tracking, data) ->
                new NetworkCallback<>(jsonParser, BaseResponse.class, tracking,
                        (trackingData, result) -> ext.extendAnalytics(trackingData, result == null ? null : data),
                        new ApiCallback<BaseResponse>() {
                            @Override
                            public void success(ApiRequest request, BaseResponse result) {
                                source.setResult(data);
                            }

                            @Override
                            public void failure(PartnerRequestException error) {
                                source.setError(error.toVpnException());
                            }
                        }));
        return source.getTask();
    }

    /**
     * Makes the NetworkCallback of one call; data is null when no reply came.
     */
    private interface ReplyHandler {
        NetworkCallback<?> create(ExternalTrackingData tracking, @Nullable CallbackData data);
    }

    private void send(String method, String path, Map<String, String> params, @Nullable String jsonBody,
                      Map<String, String> headers, @Nullable Bundle analytics, ReplyHandler handler) {
        // All network I/O runs on the Bolts background executor, so the returned task completes on
        // that thread, never on the caller's.
        Task.BACKGROUND_EXECUTOR.execute(() -> {
            ApiRequest request = new ApiRequest(method, path);
            ExternalTrackingData tracking = new ExternalTrackingData();
            if (analytics != null) {
                tracking.addExtras(analytics);
            }
            CallbackData data;
            try {
                data = execute(request, params, jsonBody, headers);
            } catch (IOException e) {
                // Reached when every URL failed or none was configured; the callback gets null
                // data and a network-type error, which toVpnException maps to
                // NetworkRelatedException.
                handler.create(tracking, null).failure(PartnerRequestException.fromNetwork(request, e));
                LOGGER.verbose("%s %s", request, tracking);
                return;
            }
            handler.create(tracking, data).success(request, data);
            LOGGER.verbose("%s %s", request, tracking);
        });
    }

    private CallbackData execute(ApiRequest request, Map<String, String> params, @Nullable String jsonBody,
                                 Map<String, String> headers) throws IOException {
        // The URL list is read once per call, so rotator changes made during the loop do not alter
        // this call's order.
        List<String> urls = parts.urlRotator.urls();
        // With an empty URL list this default is what gets thrown, and it surfaces as a network
        // error.
        IOException error = new IOException("No partner API url");
        for (String baseUrl : urls) {
            // Any HTTP reply, including an error status such as 500, ends the loop; only an
            // IOException moves on to the next URL. try-with-resources closes the response after
            // the body has been read.
            try (Response response = client.newCall(buildRequest(baseUrl, request, params, jsonBody, headers)).execute()) {
                ResponseBody body = response.body();
                // A missing body is treated as an empty string.
                CallbackData data = new CallbackData(body == null ? "" : body.string(), response.code(),
                        request.getPath());
                parts.urlRotator.success(baseUrl);
                return data;
            } catch (IOException e) {
                // The last failure is kept. Example: with URLs A and B, if A throws and B answers,
                // the rotator sees failure(A) then success(B); if both throw, B's exception is
                // rethrown.
                parts.urlRotator.failure(baseUrl);
                error = e;
            }
        }
        throw error;
    }

    private Request buildRequest(String baseUrl, ApiRequest request, Map<String, String> params,
                                 @Nullable String jsonBody, Map<String, String> headers) throws IOException {
        HttpUrl base = HttpUrl.parse(baseUrl);
        // An unparsable base URL throws an IOException, so execute() counts it as that URL's
        // failure and tries the next one.
        if (base == null) {
            throw new IOException("Bad partner API url " + baseUrl);
        }
        // Strips the leading slash because OkHttp's addPathSegments would otherwise add an empty
        // segment. For example, "/user/login" becomes "user/login", appended after the base URL's
        // path.
        String path = request.getPath().startsWith("/") ? request.getPath().substring(1) : request.getPath();
        HttpUrl.Builder url = base.newBuilder().addPathSegments(path);
        // Read on every request, so a token stored by login() takes effect for the very next call;
        // an empty token adds no parameter.
        String token = parts.tokenRepository.getAccessToken();
        if (!token.isEmpty()) {
            url.addQueryParameter("access_token", token);
        }
        // Only POST and PUT carry a form body; GET and DELETE put params in the URL.
        boolean hasBody = "POST".equals(request.getMethod()) || "PUT".equals(request.getMethod());
        RequestBody body = null;
        // A JSON body takes precedence, and params are then sent nowhere, neither in the body nor
        // in the query.
        if (jsonBody != null) {
            body = RequestBody.create(jsonBody, JSON);
        } else if (hasBody) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            body = form.build();
        } else {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // For GET and DELETE the body stays null.
        Request.Builder builder = new Request.Builder().url(url.build()).method(request.getMethod(), body);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces any earlier value for the same name rather than adding a second
            // one.
            builder.header(header.getKey(), header.getValue());
        }
        return builder.build();
    }

    private String deviceId() {
        // Takes device_id from the DeviceInfo map built with the carrier id and the
        // clear-device-id flag; a missing entry becomes an empty string.
        Object id = DeviceInfo.from(parts.context, parts.deviceIDProvider)
                .asMap(null, parts.clientInfo.getCarrierId(), parts.clientInfo.isClearDeviceId())
                .get("device_id");
        return id == null ? "" : String.valueOf(id);
    }

    /**
     * Adapts a task source to the ApiCallback form. Failures reach the task already converted to
     * VpnException.
     */
    private static <T> ApiCallback<T> complete(TaskCompletionSource<T> source) {
        return new ApiCallback<T>() {
            @Override
            public void success(ApiRequest request, T result) {
                source.setResult(result);
            }

            @Override
            public void failure(PartnerRequestException error) {
                source.setError(error.toVpnException());
            }
        };
    }

    private static <T> IAnalyticsExtender<T> orEmpty(@Nullable IAnalyticsExtender<T> extender) {
        // A do-nothing extender, so NetworkCallback never receives a null extender.
        return extender != null ? extender : (trackingData, result) -> {
        };
    }

    @SuppressWarnings("deprecation")
    private static Map<String, String> toMap(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Every value is stringified with String.valueOf, so the int 5 becomes "5" and a null
            // value becomes the text "null".
            map.put(key, String.valueOf(bundle.get(key)));
        }
        return map;
    }
}
