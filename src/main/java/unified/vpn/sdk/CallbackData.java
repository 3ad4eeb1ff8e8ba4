/*
 * Holds an HTTP response body, status code and optional API id in final fields, and is
 * Serializable so instances can be stored or passed as serialized data.
 */
package unified.vpn.sdk;

import java.io.Serializable;

class CallbackData implements Serializable, GenericHttpResponse {
    private final String body;
    private final int httpCode;
    private final String apiId;

    /**
     * Leaves apiId null, so toString prints apiId=null.
     */
    public CallbackData(String body, int httpCode) {
        this(body, httpCode, null);
    }

    public CallbackData(String body, int httpCode, String apiId) {
        this.body = body;
        this.httpCode = httpCode;
        this.apiId = apiId;
    }

    public String getApiId() {
        return apiId;
    }

    public String getBody() {
        return body;
    }

    @Override
    public int getHttpCode() {
        return httpCode;
    }

    @Override
    public String toString() {
        // Prints the whole body text as it is, without escaping.
        return "CallbackData{" +
                "body='" + body + '\'' +
                ", httpCode=" + httpCode +
                ", apiId=" + apiId +
                '}';
    }
}
