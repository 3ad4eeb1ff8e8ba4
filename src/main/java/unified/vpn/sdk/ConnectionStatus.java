package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What a transport knows about its connection: the server it reached, if any.
 */
public class ConnectionStatus {

    @Nullable
    private final IpName successIpName;

    public ConnectionStatus(@Nullable IpName successIpName) {
        this.successIpName = successIpName;
    }

    @NonNull
    public static ConnectionStatus empty() {
        return new ConnectionStatus(null);
    }

    @Nullable
    public IpName getSuccessIpName() {
        return successIpName;
    }
}
