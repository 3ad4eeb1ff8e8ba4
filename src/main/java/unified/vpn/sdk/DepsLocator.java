package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's shared objects by class, filled by UnifiedSdkDeps.configure. A class may instead have
 * a factory that makes a new object from the caller's extras.
 */
public class DepsLocator {

    private static final DepsLocator INSTANCE = new DepsLocator();

    private final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();
    private final Map<Class<?>, Factory<?>> factories = new ConcurrentHashMap<>();

    @NonNull
    public static DepsLocator instance() {
        return INSTANCE;
    }

    public <T> void register(@NonNull Class<T> clz, @NonNull T instance) {
        instances.put(clz, instance);
    }

    <T> void registerFactory(@NonNull Class<T> clz, @NonNull Factory<T> factory) {
        factories.put(clz, factory);
    }

    @NonNull
    public <T> T provide(@NonNull Class<T> clz) {
        Object instance = instances.get(clz);
        if (instance == null) {
            throw new NotInitializedException("No " + clz.getSimpleName() + ": call UnifiedSDK.init before using SDK");
        }
        return clz.cast(instance);
    }

    /**
     * Makes a new object through the class's factory with the extras.
     */
    @NonNull
    public <T> T provide(@NonNull Class<T> clz, @NonNull Map<String, Object> extras) {
        return clz.cast(factories.get(clz).create(extras));
    }

    interface Factory<T> {
        T create(Map<String, Object> extras);
    }
}
