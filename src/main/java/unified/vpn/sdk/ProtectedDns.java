package unified.vpn.sdk;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * Resolves partner API hosts with the system resolver.
 */
class ProtectedDns {

    List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return Dns.SYSTEM.lookup(hostname);
    }

    /**
     * Nothing is held here; the system resolver keeps its own cache.
     */
    void clear() {
    }
}
