/*
 * Exception type with two factories that tell apart a credentials source that returned null from
 * one whose answer carried neither credentials nor an error.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * The credentials provider gave nothing back.
 */
public class NoCredsSourceException extends VpnException {

    public NoCredsSourceException(String message) {
        super(message);
    }

    @NonNull
    public static NoCredsSourceException returnNull() {
        return new NoCredsSourceException("Credentials source returned null");
    }

    @NonNull
    public static NoCredsSourceException returnEmpty() {
        return new NoCredsSourceException("Credentials source returned neither credentials nor error");
    }
}
