/*
 * Forwards each config-change callback to a wrapped listener by submitting it to an executor, so
 * the wrapped listener runs on the executor's thread instead of the caller's. Only the transport
 * callback catches exceptions from the wrapped listener and logs them; exceptions from the other
 * two escape inside the executor task.
 */
package unified.vpn.sdk;

import android.util.Log;

import java.util.concurrent.Executor;

class VpnConfigChangeThreadWrapListener implements VpnConfigChangeListener {

    private final Executor executor;
    private final VpnConfigChangeListener listener;

    VpnConfigChangeThreadWrapListener(Executor executor, VpnConfigChangeListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onCaptivePortalChanged(CaptivePortalChecker captivePortalChecker) {
        // The checker is captured now and reaches the listener whenever the executor runs the
        // task.
        executor.execute(() -> listener.onCaptivePortalChanged(captivePortalChecker));
    }

    @Override
    public void onReconnectionSettingChanged(ReconnectSettings reconnectSettings) {
        executor.execute(() -> listener.onReconnectionSettingChanged(reconnectSettings));
    }

    @Override
    public void onVpnTransportChanged(TransportFactory transportFactory,
                                      NetworkProbeFactory networkProbeFactory) {
        executor.execute(() -> {
            try {
                listener.onVpnTransportChanged(transportFactory, networkProbeFactory);
            } catch (Exception e) {
                Log.e("VpnConfigChange", "exception in onVpnTransportChanged", e);
            }
        });
    }
}
