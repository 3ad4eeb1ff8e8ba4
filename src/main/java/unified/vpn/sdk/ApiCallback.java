package unified.vpn.sdk;

/**
 * Receives one partner API reply, or the request error.
 */
interface ApiCallback<T> {
    void success(ApiRequest request, T result);

    void failure(PartnerRequestException error);
}
