package unified.vpn.sdk;

/**
 * What getInfo answers: the device id, the carrier and the access token.
 */
public class SdkInfo {

    private final String deviceId;
    private final String carrierId;
    private final String accessToken;

    public SdkInfo(String deviceId, String carrierId, String accessToken) {
        this.deviceId = deviceId;
        this.carrierId = carrierId;
        this.accessToken = accessToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCarrierId() {
        return carrierId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
