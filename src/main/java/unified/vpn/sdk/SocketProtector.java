/*
 * Keeps selected sockets outside the VPN tunnel, either by asking the VpnRouter to bypass them or
 * by binding them to the network from NetworkSource. The option value picks the route: 0 uses the
 * router, 1 and 2 bind to the current network, and any other value, including 3, fails. The array
 * form records failures in place.
 */
package unified.vpn.sdk;

import android.net.Network;
import android.os.ParcelFileDescriptor;

class SocketProtector {

    /**
     * Written into the caller's array in place of each socket that could not be protected.
     */
    private static final int INVALID_SOCKET = -1;

    private static final int PROTECT_DEFAULT = 0;
    private static final int PROTECT_WIFI = 1;
    private static final int PROTECT_CELL = 2;
    private static final int PROTECT_ETH = 3;

    private final Logger logger = Logger.create("SocketProtector");
    private final VpnRouter router;
    private final NetworkSource networkSource;

    public SocketProtector(VpnRouter router, NetworkSource networkSource) {
        this.router = router;
        this.networkSource = networkSource;
    }

    /**
     * Binds a duplicate of the socket's descriptor, closed once bound; the binding holds for the
     * socket itself.
     */
    private boolean bindSocket(Network network, int socket) {
        try (ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.fromFd(socket)) {
            network.bindSocket(fileDescriptor.getFileDescriptor());
            return true;
        } catch (Exception e) {
            logger.error(e);
            return false;
        }
    }

    private boolean protect(int socket, int protectOption, Network network) {
        if (protectOption == PROTECT_CELL || protectOption == PROTECT_WIFI) {
            return bindSocket(network, socket);
        }
        return false;
    }

    public void protect(int protectOption, int[] sockets) {
        if (sockets != null) {
            for (int i = 0; i < sockets.length; i++) {
                // Example: option 2 with no current network returns false, so that slot becomes -1
                // and the caller can see which sockets failed.
                boolean protect = protect(protectOption, sockets[i]);
                if (!protect) {
                    sockets[i] = INVALID_SOCKET;
                }
            }
        }
    }

    public boolean protect(int socket) {
        return protect(PROTECT_DEFAULT, socket);
    }

    public boolean protect(int protectOption, int socket) {
        Network network = networkSource.getNetwork();
        if (protectOption == PROTECT_DEFAULT) {
            // Option 0 ignores the network entirely, so it works even when NetworkSource has none.
            return router.bypassSocket(socket);
        } else if (network != null) {
            return protect(socket, protectOption, network);
        } else {
            return false;
        }
    }
}
