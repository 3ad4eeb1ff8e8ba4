/*
 * Wraps a transport callback so that each event is delivered through the given executor instead of
 * on the thread that reports it. Arguments are captured when the event occurs and passed on
 * unchanged. Unlike the config-change wrapper, nothing here catches exceptions thrown by the
 * wrapped callback.
 */
package unified.vpn.sdk;

import android.os.Parcelable;

import java.util.concurrent.Executor;

class VpnTransportThreadWrapCallback implements VpnTransportCallback {

    private final VpnTransportCallback listener;
    private final Executor executor;

    public VpnTransportThreadWrapCallback(VpnTransportCallback listener,
                                          Executor executor) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public void onTrafficUpdate(long downloadBytes, long uploadBytes) {
        executor.execute(() -> listener.onTrafficUpdate(downloadBytes, uploadBytes));
    }

    @Override
    public void onVpnCall(Parcelable parcelable) {
        executor.execute(() -> listener.onVpnCall(parcelable));
    }

    @Override
    public void onVpnTransportConnected() {
        executor.execute(listener::onVpnTransportConnected);
    }

    @Override
    public void onVpnTransportDisconnected(VpnTransportException e) {
        executor.execute(() -> listener.onVpnTransportDisconnected(e));
    }
}
