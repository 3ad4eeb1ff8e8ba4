package unified.vpn.sdk;

import android.content.Context;

/**
 * Makes the InternalTrackingTransport that reports to the partner API; named in the manifest's
 * tracker config.
 */
public class InternalTrackingTransportFactory implements TrackerTransportFactory {

    @Override
    public ITrackerTransport create(Context context, DepsLocator depsLocator, String key) {
        return new InternalTrackingTransport(context, depsLocator.provide(KeyValueStorage.class),
                new UrlRotatorFactory());
    }
}
