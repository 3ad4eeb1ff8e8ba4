/*
 * Resolves hostnames through a ProtectedDns delegate and falls back to addresses kept in an
 * InetAddressesStorage. A non-empty delegate result is saved before it is returned; an empty
 * result or any thrown error returns the stored list instead.
 */
package unified.vpn.sdk;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class CachedDns implements Dns {

    private static final Logger LOGGER = Logger.create("CachedDns");
    private final ProtectedDns delegate;
    private final InetAddressesStorage storage;

    public CachedDns(ProtectedDns delegate, InetAddressesStorage storage) {
        this.delegate = delegate;
        this.storage = storage;
    }

    /**
     * Resets only the delegate; the stored fallback list stays until clearCache is called.
     */
    public void clear() {
        LOGGER.verbose("Clear");
        delegate.clear();
    }

    public void clearCache() {
        LOGGER.verbose("Clear cache");
        storage.reset();
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            List<InetAddress> result = delegate.lookup(hostname);
            // Storage calls take no hostname, so the fallback can return addresses saved from
            // another host's lookup.
            if(result.isEmpty()) {
                return storage.get();
            } else {
                storage.save(result);
                return result;
            }
        } catch (Throwable e) {
            LOGGER.error(e, "Unable to lookup, return data from cache");
            return storage.get();
        }

    }
}
