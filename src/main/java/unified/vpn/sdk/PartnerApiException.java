package unified.vpn.sdk;

/**
 * The partner API answered with an error; code is the HTTP code, content the reply's result.
 */
public class PartnerApiException extends VpnException {
    private final int code;
    private final String content;

    public PartnerApiException(int code, String content, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }
}
