/*
 * Turns a raw HTTP reply into a typed result for a chained callback while filling in tracking
 * data. success records the HTTP code and API id, parses the body first as BaseResponse to check
 * the outcome and, if it passes, parses it again as the response class. Every path calls the
 * analytics extender, with the parsed result on success or null otherwise. Failures go through
 * failure, which records the error on the tracking data before passing it on.
 */
package unified.vpn.sdk;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class NetworkCallback<T> implements ApiCallback<CallbackData> {
    private static final Logger LOGGER = Logger.create("NetworkCallback");
    /**
     * Result values counted as success when handleBody is true.
     */
    private static final Set<String> SUCCESS_RESPONSES =
            new HashSet<>(Arrays.asList("OK", "UNLIMITED"));

    private final ApiCallback<T> chainCallback;
    private final JsonParser jsonParser;
    private final Class<T> responseClass;

    private final ExternalTrackingData trackingData;
    private final IAnalyticsExtender<T> analyticsExtender;
    /**
     * When false, the result value is ignored and only HTTP 200 decides, though the body must
     * still parse as BaseResponse.
     */
    final boolean handleBody;

    NetworkCallback(JsonParser jsonParser, Class<T> responseClass, ExternalTrackingData trackingData, IAnalyticsExtender<T> analyticsExtender, ApiCallback<T> chainCallback) {
        this(jsonParser, responseClass, trackingData, analyticsExtender, chainCallback, true);
    }
    NetworkCallback(JsonParser jsonParser, Class<T> responseClass, ExternalTrackingData trackingData, IAnalyticsExtender<T> analyticsExtender, ApiCallback<T> chainCallback, boolean handleBody) {
        this.jsonParser = jsonParser;
        this.trackingData = trackingData;
        this.analyticsExtender = analyticsExtender;
        this.chainCallback = chainCallback;
        this.responseClass = responseClass;
        this.handleBody = handleBody;
    }

    @Override
    public void success(ApiRequest request, CallbackData callbackData) {
        String body = callbackData.getBody();
        trackingData.setStatusCode(callbackData.getHttpCode());
        trackingData.setApiId(callbackData.getApiId());
        T result;
        try {
            BaseResponse response = jsonParser.parse(body, BaseResponse.class);

            // Example: HTTP 200 with result OK goes on to the typed parse; HTTP 200 with any other
            // result while handleBody is true, or any code other than 200, goes to failure.
            if ((handleBody && !SUCCESS_RESPONSES.contains(response.getResult()))
                    || callbackData.getHttpCode() != HttpURLConnection.HTTP_OK) {
                analyticsExtender.extendAnalytics(trackingData, null);
                failure(PartnerRequestException.fromApi(request,
                        callbackData.getHttpCode(),
                        response));
                return;
            } else {
                result = jsonParser.parse(body, responseClass);
                analyticsExtender.extendAnalytics(trackingData, result);
            }
        } catch (Exception e) {
            LOGGER.error(e);
            analyticsExtender.extendAnalytics(trackingData, null);
            failure(PartnerRequestException.fromJsonParser(request, e, callbackData.getHttpCode(), body));
            return;
        }
        // Outside the try, so what the chain callback throws is not taken for a parse failure.
        chainCallback.success(request, result);
    }

    @Override
    public void failure(PartnerRequestException error) {
        LOGGER.error(error);
        analyticsExtender.extendAnalytics(trackingData, null);
        // Overwrites the status code set in success with the exception's own code, after the
        // extender has already been called.
        trackingData.setStatusCode(error.getHttpCode());
        trackingData.setError(error);
        chainCallback.failure(error);
    }
}
