package unified.vpn.sdk;

import java.util.List;

/**
 * Base of the tracker transports that the tracker config names through their factories.
 */
abstract class BaseTrackerTransport implements ITrackerTransport {

    @Override
    public abstract boolean upload(List<String> sent, List<JsonEvent> events);
}
