/*
 * Builds the SDK object for one carrier. The constructor pulls shared services from DepsLocator,
 * creates a carrier backend and a CarrierVpn, registers both in CarrierDepsHolder under the
 * carrier id, and builds the CNL, remote config and config objects on top of them. It also
 * subscribes to the event bus. A login event for this carrier triggers a remote config load. A
 * state switch for this carrier can restart the last saved session. clear() cancels that
 * subscription and clears the VPN, and the getters return the instances created once in the
 * constructor.
 */
package unified.vpn.sdk;

import android.util.Pair;

import com.anchorfree.bolts.Task;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

class UnifiedSdkConcrete implements UnifiedSdk {

    /**
     * Wraps the same CarrierBackend instance that is stored in CarrierDepsHolder and handed to the
     * remote config loader.
     */
    private final BackendImpl backend;
    private final CarrierCnl cnl;
    private final Config config;
    private final VpnImpl vpn;
    private final RemoteConfig remoteConfig;
    private final EventBus.BusSubscription busSubscription;
    private final DeviceIDProvider deviceIDProvider;
    private final EventBus eventBus;
    private final ClientInfo clientInfo;

    @SuppressWarnings("SameParameterValue")
    UnifiedSdkConcrete(ClientInfo clientInfo, UnifiedSdkConfig config) {
        this.clientInfo = clientInfo;
        // These dependencies are resolved once per instance and shared by the objects built below.
        final CarrierDepsHolder carrierDepsHolder = DepsLocator.instance().provide(CarrierDepsHolder.class);
        final KeyValueStorage keyValueStorage = DepsLocator.instance().provide(KeyValueStorage.class);
        final UnifiedSdkConfigSource configSource = DepsLocator.instance().provide(UnifiedSdkConfigSource.class);
        final SwitcherParametersReader switcherParametersReader = DepsLocator.instance().provide(SwitcherParametersReader.class);

        deviceIDProvider = DepsLocator.instance().provide(DeviceIDProvider.class);
        eventBus = DepsLocator.instance().provide(EventBus.class);
        Pair<String, Integer> versionInfo = AndroidExtensions.getAppVersion(
            UnifiedSdkGlobal.getContext());

        final RemoteVpnBolts vpnBolts = DepsLocator.instance().provide(RemoteVpnBolts.class);

        // The router is built with the literal "client" and the shared RemoteVpnBolts, which the
        // CarrierVpn below also receives.
        RouterProvider noPartnerUnifiedRouter = new RouterProvider(
            configSource,
            "client",
            vpnBolts
        );
        // The executor depends on the config mode, and the CarrierVpn and CarrierCnl below get one
        // from the same call.
        CarrierBackend backend = CarrierFactory.createBackend(
            UnifiedSdkGlobal.getContext(),
            clientInfo,
            "5.0.3",
            versionInfo.first,
            noPartnerUnifiedRouter,
            UnifiedSdkDeps.executor(config.getMode()));

        CarrierVpn vpn = new CarrierVpn(
            UnifiedSdkGlobal.getContext(),
            vpnBolts,
            new BackendBolts(backend),
            clientInfo,
            configSource,
            eventBus,
            switcherParametersReader,
            UnifiedSdkDeps.executor(config.getMode()));

        // Both objects are registered under the carrier id, so code that looks them up by that id
        // gets these instances.
        carrierDepsHolder.backends.put(
            clientInfo.getCarrierId(),
            backend);
        carrierDepsHolder.vpns.put(
            clientInfo.getCarrierId(),
            vpn);
        this.vpn = new VpnImpl(vpn);
        this.backend = new BackendImpl(backend);

        final Gson gson = DepsLocator.instance().provide(Gson.class);

        // Each instance creates its own new single-thread executor for the CNL, alongside the
        // mode-dependent one.
        this.cnl = new CarrierCnl(
            gson,
            keyValueStorage,
            clientInfo.getCarrierId(),
            eventBus,
            Executors.newSingleThreadExecutor(),
            UnifiedSdkDeps.executor(config.getMode())
        );

        // One extras map, with keys "client" and "backend", feeds both the RemoteConfigLoader
        // provision and the config factory.
        Map<String, Object> extras = new HashMap<>();
        extras.put("client", clientInfo);
        extras.put("backend", backend);
        RemoteConfigLoader remoteConfigLoader = DepsLocator.instance().provide(RemoteConfigLoader.class, extras);
        RemoteConfigAccess remoteConfigStorage = DepsLocator.instance().provide(RemoteConfigAccess.class);
        RemoteConfigRepository remoteConfigRepository = new RemoteConfigRepository(
            gson,
            remoteConfigStorage,
            clientInfo.getCarrierId()
        );
        this.remoteConfig = new CarrierRemoteConfig(
            remoteConfigRepository,
            remoteConfigLoader);


        AccessTokenRepository accessTokenRepository =
            new AccessTokenRepository(keyValueStorage, clientInfo.getCarrierId());
        // The access token is passed as a method reference, so it is read from storage when used
        // rather than at construction.
        this.config = CarrierConfigFactory.Companion.create(
            extras,
            gson,
            accessTokenRepository::getAccessToken,
            keyValueStorage,
            clientInfo.getCarrierId(),
            versionInfo.first,
            "5.0.3");

        busSubscription = eventBus.register(event -> {
            if (event instanceof CarrierLoginEvent) {
                CarrierLoginEvent carrierLoginEvent = (CarrierLoginEvent) event;
                // Only logins for this instance's carrier trigger a config load.
                if (carrierLoginEvent.getCarrier().equals(clientInfo.getCarrierId())) {
                    remoteConfigLoader.loadConfig(0L);
                }
            }

            if (event instanceof StateSwitchEvent) {
                StateSwitchEvent stateSwitchEvent = (StateSwitchEvent) event;
                // The event's state pair carries a carrier-tagged object in its second element,
                // and events for other carriers are ignored.
                if (stateSwitchEvent
                    .getState()
                    .second
                    .getCarrierId()
                    .equals(clientInfo.getCarrierId())) {
                    // The current VPN state is fetched asynchronously, and the restart decision is
                    // made in the callback.
                    UnifiedSdk.getVpnState(new Callback<VpnState>() {
                        @Override
                        public void success(VpnState result) {
                            // A restart happens only when the event's first element is CONNECTED
                            // and the queried state is IDLE.
                            if (stateSwitchEvent.getState().first == VpnState.CONNECTED &&
                                result == VpnState.IDLE) {
                                UnifiedSdkGlobal.getInstance().configSource
                                    .loadLastStart()
                                    .continueWith(task -> {
                                        SessionConfig sessionConfig = task.getResult();
                                        // A null result means no last session was saved, so
                                        // nothing is started.
                                        if (sessionConfig != null) {
                                            sessionConfig.updateReason(
                                                "a_network");
                                            // The session is started through this instance's
                                            // VpnImpl, and CompletableCallback.EMPTY discards its
                                            // outcome.
                                            UnifiedSdkConcrete.this.vpn.start(
                                                sessionConfig, CompletableCallback.EMPTY);
                                        }
                                        return null;
                                    });
                            }
                        }

                        @Override
                        public void failure(VpnException vpnException) {
                            // do nothing here
                        }
                    });
                }
            }
        });
    }

    @Override
    public void clear() {
        // Cancelling first means no later event can start a session through the VPN being cleared.
        busSubscription.cancel();
        vpn.clear();
    }

    @Override
    public Backend getBackend() {
        return backend;
    }

    @Override
    public Cnl getCnl() {
        return cnl;
    }

    @Override
    public Config getConfig() {
        return config;
    }

    @Override
    public void getInfo(Callback<SdkInfo> callback) {
        // The callback runs on a background thread. It only ever receives success, and an
        // exception here never reaches failure.
        Task.callInBackground(() -> {
            String deviceId = (String) DeviceInfo
                .from(UnifiedSdkGlobal.getContext(), deviceIDProvider)
                .asMap(null, clientInfo.getCarrierId(), clientInfo.isClearDeviceId())
                .get("device_id");

            // A missing device id is reported as an empty string rather than null.
            if (deviceId != null) {
                callback.success(new SdkInfo(deviceId, clientInfo.getCarrierId(), backend.getAccessToken()));
            } else {
                callback.success(new SdkInfo("", clientInfo.getCarrierId(), backend.getAccessToken()));
            }
            return null;
        });
    }

    @Override
    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    @Override
    public Vpn getVpn() {
        return vpn;
    }
}
