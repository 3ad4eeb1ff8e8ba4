package unified.vpn.sdk;

/**
 * Credentials could not be loaded for a reason other than a VpnException.
 */
public class CredentialsLoadException extends VpnException {

    public CredentialsLoadException(Throwable cause) {
        super("Cannot load credentials: " + cause.getMessage(), cause);
    }
}
