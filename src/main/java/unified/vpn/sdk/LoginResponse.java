/*
 * Gson model of a login reply carrying the subscriber and access token, either of which stays null
 * when absent from the JSON; toString prints null for a missing one.
 */
package unified.vpn.sdk;

import com.google.gson.annotations.SerializedName;

class LoginResponse {
    @SerializedName("subscriber")
    private Subscriber subscriber;
    @SerializedName("access_token")
    private String accessToken;

    public LoginResponse() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Subscriber getSubscriber() {
        return subscriber;
    }

    @Override
    public String toString() {
        return "CurrentUserResponse{" +
                "subscriber=" + (subscriber == null ? "null" : subscriber.toString())
                + "access_token=" + (accessToken == null ? "null" : accessToken)
                + '}';
    }
}
