package unified.vpn.sdk;

/**
 * How a login proves the user; only anonymous (device based) login is offered.
 */
public class AuthMethod {
    private final String type;

    private AuthMethod(String type) {
        this.type = type;
    }

    public static AuthMethod anonymous() {
        return new AuthMethod("anonymous");
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "AuthMethod{type=" + type + '}';
    }
}
