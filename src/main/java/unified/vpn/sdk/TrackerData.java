package unified.vpn.sdk;

import java.util.List;

/**
 * One configured tracker: its transport and its info collectors, in order.
 */
class TrackerData {

    private final ITrackerTransport transport;
    private final List<BaseInfoCollector> collectors;

    public TrackerData(ITrackerTransport transport, List<BaseInfoCollector> collectors) {
        this.transport = transport;
        this.collectors = collectors;
    }

    public ITrackerTransport getTransport() {
        return transport;
    }

    public List<BaseInfoCollector> getCollectors() {
        return collectors;
    }
}
