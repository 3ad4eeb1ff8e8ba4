package unified.vpn.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * The part every partner API reply has: the result code and, on errors, a message.
 */
class BaseResponse {
    @SerializedName("result")
    private String result;
    @SerializedName("error")
    private String error;

    public String getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "BaseResponse{result=" + result + ", error=" + error + '}';
    }
}
