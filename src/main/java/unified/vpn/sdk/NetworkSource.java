package unified.vpn.sdk;

import android.net.Network;

import androidx.annotation.Nullable;

/**
 * Gives the network that protected sockets are bound to.
 */
public interface NetworkSource {

    @Nullable
    Network getNetwork();
}
