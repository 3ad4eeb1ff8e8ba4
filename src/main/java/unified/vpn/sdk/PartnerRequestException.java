package unified.vpn.sdk;

import java.io.IOException;

/**
 * A partner API call that failed: an error reply, an unreadable reply, or no reply (network).
 */
class PartnerRequestException extends Exception {
    private final int httpCode;
    private final String content;

    private PartnerRequestException(String message, Throwable cause, int httpCode, String content) {
        super(message, cause);
        this.httpCode = httpCode;
        this.content = content;
    }

    static PartnerRequestException fromApi(ApiRequest request, int httpCode, BaseResponse response) {
        return new PartnerRequestException(request + " failed: " + httpCode + " " + response.getResult()
                + " " + response.getError(), null, httpCode, response.getResult());
    }

    static PartnerRequestException fromJsonParser(ApiRequest request, Exception e, int httpCode, String body) {
        return new PartnerRequestException(request + " unreadable reply " + httpCode + ": " + body, e,
                httpCode, "PARSE_ERROR");
    }

    static PartnerRequestException fromNetwork(ApiRequest request, IOException e) {
        return new PartnerRequestException(request + " network error: " + e.getMessage(), e, 0,
                "NETWORK_ERROR");
    }

    int getHttpCode() {
        return httpCode;
    }

    /**
     * What reaches the callbacks: NetworkRelatedException when no reply came, else
     * PartnerApiException with the HTTP code.
     */
    VpnException toVpnException() {
        if (getCause() instanceof IOException) {
            return new NetworkRelatedException(getMessage(), getCause());
        }
        return new PartnerApiException(httpCode, content, getMessage(), this);
    }
}
