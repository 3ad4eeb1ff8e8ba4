/*
 * Immutable pair of HTTP method and path, which toString joins with one space, as in "GET /path".
 */
package unified.vpn.sdk;

/**
 * One partner API call: HTTP method and path.
 */
class ApiRequest {
    private final String method;
    private final String path;

    ApiRequest(String method, String path) {
        this.method = method;
        this.path = path;
    }

    String getMethod() {
        return method;
    }

    String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return method + " " + path;
    }
}
