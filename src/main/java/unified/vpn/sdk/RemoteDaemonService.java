package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Link from the SDK side to the VPN daemon, which runs in this process behind RemoteVpnBolts. The
 * daemon's reply bundle goes to the callback once it has handled the message.
 */
public class RemoteDaemonService {

    private static final Logger LOGGER = Logger.create("RemoteDaemonService");

    public void sendMessageToDaemon(int code, @NonNull Bundle args, @Nullable DaemonCallback callback) {
        DepsLocator.instance().provide(RemoteVpnBolts.class)
                .sendMessageToDaemon(code, args)
                .continueWith(task -> {
                    if (task.isFaulted()) {
                        LOGGER.error(task.getError());
                    } else if (callback != null) {
                        callback.onComplete(task.getResult());
                    }
                    return null;
                });
    }
}
