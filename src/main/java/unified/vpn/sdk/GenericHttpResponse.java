/*
 * Lets code read the HTTP status code of a reply object.
 */
package unified.vpn.sdk;

interface GenericHttpResponse {
    int getHttpCode();
}
