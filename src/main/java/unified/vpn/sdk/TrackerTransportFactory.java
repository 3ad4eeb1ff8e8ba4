package unified.vpn.sdk;

import android.content.Context;

/**
 * Makes the transport of one tracker config entry. Inflated by class spec, so an implementation
 * needs a public no-arg constructor.
 */
interface TrackerTransportFactory {

    ITrackerTransport create(Context context, DepsLocator depsLocator, String key);
}
