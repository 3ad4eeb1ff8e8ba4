/*
 * Builds an optional tracker delegate from a class spec. A null spec yields null; otherwise the
 * spec is inflated, and if inflation throws, the named class is loaded and built through a
 * constructor that takes a Context.
 */
package unified.vpn.sdk;

import android.content.Context;

import com.anchorfree.toolkit.clz.ClassInflator;
import com.anchorfree.toolkit.clz.ClassSpec;

class TelemetryDelegateFactory {

    private static final Logger LOGGER = Logger.create("Telemetry");

    private final Context context;

    public TelemetryDelegateFactory(Context context) {
        this.context = context;
    }

    /**
     * Returns null when spec is null or when both creation attempts fail. A failure of the
     * fallback is logged, not thrown.
     */
    public SdkTrackerDelegate createDelegate(ClassSpec<? extends SdkTrackerDelegate> spec) {
        SdkTrackerDelegate sdkTrackerDelegate;
        try {
            if (spec != null) {
                LOGGER.verbose("Created tracker delegate");
                sdkTrackerDelegate = ClassInflator.getInstance().inflateClass(spec);
            } else {
                LOGGER.verbose("Set tracker delegate to null");
                sdkTrackerDelegate = null;
            }

            return sdkTrackerDelegate;
        } catch (Throwable e) {
            // fall back to a constructor taking a Context
            try {
                // The context given at construction is the only constructor argument.
                sdkTrackerDelegate = (SdkTrackerDelegate) Class.forName(spec.getType())
                        .getConstructor(Context.class)
                        .newInstance(context);
                LOGGER.verbose("Created tracker delegate");
                return sdkTrackerDelegate;
            } catch (Throwable ee) {
                LOGGER.error(ee, "Failed to create delegate");
            }
            return null;
        }
    }
}
