/*
 * Builds the SDK's shared objects and puts them into the process-wide DepsLocator, and picks the
 * executor on which SDK callbacks run. configure must run before anything calls provide for these
 * types, such as UnifiedSdkGlobal's constructor. Objects that need storage or Gson are given the
 * same instances that are registered here.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Makes the SDK's shared objects and registers them in DepsLocator; each init makes them anew.
 */
class UnifiedSdkDeps {

    private static final String STORAGE_NAME = "unified_sdk_storage";

    /**
     * Posts each command to the main looper through a new Handler, so the command runs later on
     * the main thread, even when execute is called from the main thread.
     */
    private static final Executor UI_EXECUTOR = command -> new Handler(Looper.getMainLooper()).post(command);
    // One thread, so callbacks keep the order of the events they report.
    private static final Executor BACKGROUND_EXECUTOR = Executors.newSingleThreadExecutor(VpnDaemon.daemonThreads("sdk-callbacks"));

    /**
     * Synchronized, so two concurrent calls cannot interleave their registrations. Gson and the
     * storage are made first because several later objects are built on those same instances.
     */
    static synchronized void configure(@NonNull Context context) {
        DepsLocator locator = DepsLocator.instance();
        Gson gson = new Gson();
        KeyValueStorage storage = new KeyValueStorage(AsyncSharedPreferences.newInstance(context, STORAGE_NAME));
        locator.register(Gson.class, gson);
        locator.register(KeyValueStorage.class, storage);
        locator.register(EventBus.class, new EventBus());
        locator.register(CarrierDepsHolder.class, new CarrierDepsHolder());
        locator.register(UnifiedSdkConfigSource.class, new UnifiedSdkConfigSource(storage, gson));
        locator.register(DeviceIDProvider.class, new DeviceIDProvider(context, new DeviceIdStorage(storage)));
        locator.register(SwitcherParametersReader.class, new SwitcherParametersReader(gson));
        locator.register(RemoteConfigAccess.class, new RemoteConfigAccess(storage));
        locator.register(ReportUrlPrefs.class, new ReportUrlPrefs(storage));
        // Registered as a factory rather than an instance. Each build reads the extras' "client"
        // as a ClientInfo and "backend" as a CarrierBackend, so both must be present with those
        // types or the casts fail.
        locator.registerFactory(RemoteConfigLoader.class, extras -> new RemoteConfigLoader(
                (ClientInfo) extras.get("client"),
                new BackendBolts((CarrierBackend) extras.get("backend")),
                locator.provide(RemoteConfigAccess.class)));
        locator.register(RemoteVpnBolts.class, new RemoteVpnBolts(context));
    }

    /**
     * Where the callbacks of the given mode run.
     */
    @NonNull
    static Executor executor(@NonNull UnifiedSdkConfig.CallbackMode mode) {
        // Any mode other than BACKGROUND, which here means UI, uses the main-thread executor.
        return mode == UnifiedSdkConfig.CallbackMode.BACKGROUND ? BACKGROUND_EXECUTOR : UI_EXECUTOR;
    }
}
