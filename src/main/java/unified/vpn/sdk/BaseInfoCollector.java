package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Adds its own properties to each event before a tracker's transport sends it. Inflated by class
 * spec, so a subclass needs a public no-arg constructor.
 */
public abstract class BaseInfoCollector {

    public abstract void collect(@NonNull Context context, @NonNull Map<String, Object> properties);
}
