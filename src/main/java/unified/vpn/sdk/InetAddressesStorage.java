/*
 * Persists a list of addresses as one comma-joined string of literal addresses under a single
 * KeyValueStorage key; get parses it back, save overwrites it and reset removes it.
 */
package unified.vpn.sdk;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the addresses of the last successful lookup in KeyValueStorage, as literal addresses.
 */
class InetAddressesStorage {
    private static final String KEY_ADDRESSES = "com.anchorfree.sdk.dns.ADDRESSES";

    private final KeyValueStorage storage;

    InetAddressesStorage(KeyValueStorage storage) {
        this.storage = storage;
    }

    List<InetAddress> get() {
        List<InetAddress> result = new ArrayList<>();
        for (String address : storage.getString(KEY_ADDRESSES, "").split(",")) {
            if (!address.isEmpty()) {
                try {
                    result.add(InetAddress.getByName(address));
                } catch (UnknownHostException ignored) {
                    // a literal address always parses
                }
            }
        }
        return result;
    }

    void save(List<InetAddress> addresses) {
        List<String> values = new ArrayList<>();
        for (InetAddress address : addresses) {
            values.add(address.getHostAddress());
        }
        storage.edit().putString(KEY_ADDRESSES, String.join(",", values)).apply();
    }

    void reset() {
        storage.edit().remove(KEY_ADDRESSES).apply();
    }
}
