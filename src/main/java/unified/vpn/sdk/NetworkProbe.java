package unified.vpn.sdk;

import com.anchorfree.bolts.Task;

/**
 * One network check; the connection reports carry its result.
 */
public interface NetworkProbe {

    Task<NetworkProbeResult> probe();
}
