package unified.vpn.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend and VPN of each SDK instance, by carrier id, for the parts that only know the id.
 */
public class CarrierDepsHolder {
    public final Map<String, CarrierBackend> backends = new ConcurrentHashMap<>();
    public final Map<String, CarrierVpn> vpns = new ConcurrentHashMap<>();
}
