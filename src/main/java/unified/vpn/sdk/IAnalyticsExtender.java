package unified.vpn.sdk;

/**
 * Adds call-specific details to the tracking data of a partner API call; result is null on
 * failure.
 */
public interface IAnalyticsExtender<T> {
    void extendAnalytics(ExternalTrackingData trackingData, T result);
}
