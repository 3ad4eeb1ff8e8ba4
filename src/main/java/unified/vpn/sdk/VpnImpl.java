/*
 * Implements Vpn by passing every call, with its arguments and callback unchanged, to a CarrierVpn
 * delegate. It adds no state or threading of its own. The package-private clear also just forwards
 * to the delegate.
 */
package unified.vpn.sdk;

class VpnImpl implements Vpn {

    private final CarrierVpn delegate;

    VpnImpl(CarrierVpn delegate) {
        this.delegate = delegate;
    }

    void clear() {
        delegate.clear();
    }

    @Override
    public void getStartTimestamp(Callback<Long> callback) {
        delegate.getStartTimestamp(callback);
    }

    @Override
    public void restart(SessionConfig config, CompletableCallback callback) {
        delegate.restart(config, callback);
    }

    @Override
    public void start(SessionConfig config, CompletableCallback callback) {
        delegate.start(config, callback);
    }

    @Override
    public void stop(String reason, CompletableCallback callback) {
        delegate.stop(reason, callback);
    }

    @Override
    public void updateConfig(SessionConfig config, CompletableCallback callback) {
        delegate.updateConfig(config, callback);
    }
}
