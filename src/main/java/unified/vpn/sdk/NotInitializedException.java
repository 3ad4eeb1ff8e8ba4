package unified.vpn.sdk;

/**
 * Thrown when the SDK is used before UnifiedSdk.init.
 */
public class NotInitializedException extends RuntimeException {

    public NotInitializedException(String message) {
        super(message);
    }
}
