package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Turns a session failure into the error text that connection reports carry: the innermost
 * VpnException (or the outermost error when there is none), as "ClassName: message".
 */
public class ReportingExceptionHandler {

    @NonNull
    public String describe(@Nullable Throwable error) {
        if (error == null) {
            return "";
        }
        Throwable reported = error;
        for (Throwable t = error.getCause(); t != null && t != reported; t = t.getCause()) {
            if (t instanceof VpnException) {
                reported = t;
            }
        }
        return reported.getClass().getSimpleName() + ": " + reported.getMessage();
    }
}
