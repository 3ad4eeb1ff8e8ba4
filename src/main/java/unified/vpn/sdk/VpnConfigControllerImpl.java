/*
 * Keeps a registered change listener in step with the VPN service config stored behind a content
 * provider. Registration, or any signal from the listener passed to the constructor, reads the
 * config on the executor and falls back to the default config when the provider returns none. The
 * read config is compared with the last recorded config. Only the parts that differ are inflated
 * and delivered: reconnect settings, the transport and probe factory pair, and the captive portal
 * checker. If no config is recorded yet, all three parts are sent. If inflation fails, the stored
 * config is reset to the default and read once more, and a second failure is rethrown as a runtime
 * exception inside the task.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.anchorfree.bolts.Task;
import com.anchorfree.toolkit.clz.ClassInflateException;
import com.anchorfree.toolkit.clz.ClassInflator;
import com.anchorfree.toolkit.clz.ClassSpec;
import com.anchorfree.toolkit.utils.ObjectHelper;

import java.util.concurrent.Executor;

class VpnConfigControllerImpl implements VpnConfigController {

    private static final Logger LOGGER = Logger.create("VpnConfigController");

    private final Context context;
    private final Executor executor;
    /**
     * Last config applied for the current listener. Null means the next read delivers every part.
     */
    private VpnServiceConfig vpnConfig;
    /**
     * The signal handler copies this into a local before the null check, so an unregister that
     * runs between the check and the call cannot hand null on.
     */
    private VpnConfigChangeListener vpnConfigChangeListener;

    public VpnConfigControllerImpl(Context context,
                                   ConfigControllerChangeListener configControllerChangeListener,
                                   Executor executor) {
        this.context = context;
        this.executor = executor;
        // The signal carries no data. Each one re-reads and diffs the whole config, and nothing
        // happens while no listener is registered.
        configControllerChangeListener.listen(() -> {
            VpnConfigChangeListener currentListener = this.vpnConfigChangeListener;
            if (currentListener != null) {
                readCurrentVpnConfigAndNotifyListener(currentListener, false);
            }
        });
    }

    private CaptivePortalChecker inflateCaptivePortalChecker(VpnServiceConfig vpnServiceConfig) throws ClassInflateException {
        CaptivePortalChecker captivePortalChecker;

        ClassSpec captivePortalStringClz = vpnServiceConfig.getCaptivePortalStringClz();
        if (captivePortalStringClz == null) {
            // Without a configured class, the checker only calls complete on the callback.
            captivePortalChecker = (context, router, callback, bundle) -> callback.complete();
        } else {
            captivePortalChecker =
                    (CaptivePortalChecker) ClassInflator.getInstance()
                            .inflateClass(captivePortalStringClz);
        }

        return captivePortalChecker;
    }

    private static NetworkProbeFactory inflateNetworkProbFactory(VpnServiceConfig vpnServiceConfig) throws ClassInflateException {
        NetworkProbeFactory networkProbeFactory;
        ClassSpec networkProbeFactoryClassSpec = vpnServiceConfig.getNetworkProbeFactoryClassSpec();
        if (networkProbeFactoryClassSpec != null) {
            networkProbeFactory =
                    (NetworkProbeFactory) ClassInflator.getInstance()
                            .inflateClass(networkProbeFactoryClassSpec);
        } else {
            networkProbeFactory = new DefaultNetworkProbeFactory();
        }
        return networkProbeFactory;
    }

    private static TransportFactory inflateVpnTransportFactory(VpnServiceConfig vpnServiceConfig) throws ClassInflateException {
        // Unlike the probe factory and captive portal checker, there is no fallback here: the
        // transport spec goes to the inflator as it is.
        return ClassInflator.getInstance()
                .inflateClass(vpnServiceConfig.getTransportStringClz());
    }

    private void notifyVpnConfigChanged(VpnConfigChangeListener vpnConfigChangeListener,
                                        VpnServiceConfig updatedConfig,
                                        VpnServiceConfig currentConfig)
            throws ClassInflateException {

        LOGGER.info("notifyVpnConfigChanged, currentConfig = " + currentConfig + " updatedConfig =" + updatedConfig);
        // Example: if only the captive portal spec differs from the recorded config, just
        // onCaptivePortalChanged fires, and with no recorded config all three blocks fire.
        if (currentConfig == null
                || !ObjectHelper.equals(currentConfig.getReconnectSettings(), updatedConfig.getReconnectSettings())) {
            ReconnectSettings reconnectSettings = updatedConfig.getReconnectSettings();
            // The handlers are inflated on the settings object itself before it is handed to the
            // listener.
            reconnectSettings.inflateExceptionHandlers();
            vpnConfigChangeListener.onReconnectionSettingChanged(reconnectSettings);
        }
        // Transport and probe factory are re-inflated together when either spec changes, because
        // the listener receives them as one pair.
        if (currentConfig == null
                || !ObjectHelper.equals(currentConfig.getTransportStringClz(), updatedConfig.getTransportStringClz())
                || !ObjectHelper.equals(currentConfig.getNetworkProbeFactoryClassSpec(), updatedConfig.getNetworkProbeFactoryClassSpec())) {
            LOGGER.info("should update vpn transport");
            TransportFactory transportFactory = inflateVpnTransportFactory(updatedConfig);
            NetworkProbeFactory networkProbeFactory = inflateNetworkProbFactory(updatedConfig);
            vpnConfigChangeListener.onVpnTransportChanged(transportFactory, networkProbeFactory);
        }
        if (currentConfig == null
                || !ObjectHelper.equals(currentConfig.getCaptivePortalStringClz(), updatedConfig.getCaptivePortalStringClz())) {
            vpnConfigChangeListener.onCaptivePortalChanged(
                    inflateCaptivePortalChecker(updatedConfig));
        }
    }

    private void notifyVpnConfigChanged(VpnConfigChangeListener vpnConfigChangeListener,
                                        VpnServiceConfig config,
                                        boolean isRetry) {
        try {
            notifyVpnConfigChanged(vpnConfigChangeListener, config, vpnConfig);
            // Recorded only after all inflations succeed, and only while this listener is still
            // the registered one: a read that outlives its listener leaves the next one to receive
            // every part. On failure the previous config stays, so the next attempt compares
            // against it again and may resend parts already delivered, such as reconnect settings.
            if (vpnConfigChangeListener == this.vpnConfigChangeListener) {
                vpnConfig = config;
            }
        } catch (ClassInflateException e) {
            LOGGER.error(e);
            // The retry runs only after a reset to the default config, so a failure there leaves
            // nothing further to fall back to.
            if (isRetry) {
                throw new RuntimeException(e);
            } else {
                // Reset and re-read both run asynchronously on the executor, so this returns
                // before the retry happens. The same listener is passed on, so the identity check
                // still applies.
                resetCurrentVpnConfig()
                        .continueWithTask(task -> readCurrentVpnConfigAndNotifyListener(vpnConfigChangeListener, true));
            }
        }
    }

    private Task<VpnServiceConfig> readCurrentVpnConfig() {
        return Task.call(() -> {
            Uri providerUri = VpnConfigProvider.getContentProviderUri(context);
            // The provider's bundle is required to be non-null; the value read from it may still
            // be null.
            Bundle result = ObjectHelper.requireNonNull(
                    context.getContentResolver().call(
                            providerUri,
                            "get_vpn_config",
                            null, null));

            // The parcelable's class must be resolvable when the bundle unparcels, so the SDK's
            // class loader is set before getParcelable.
            result.setClassLoader(getClass().getClassLoader());

            return (VpnServiceConfig) result.getParcelable("vpn_config");
        }, executor);
    }

    private Task<Void> readCurrentVpnConfigAndNotifyListener(VpnConfigChangeListener vpnConfigChangeListener,
                                                             boolean isRetry) {
        return readCurrentVpnConfig()
                .continueWith(task -> {
                    VpnServiceConfig vpnServiceConfig = task.getResult();
                    if (vpnServiceConfig == null) {
                        // The default config is then diffed exactly like one read from the
                        // provider.
                        vpnServiceConfig = VpnConfigProvider.getDefaultVpnConfig(context);
                    }

                    notifyVpnConfigChanged(vpnConfigChangeListener, vpnServiceConfig, isRetry);

                    return null;
                }, executor);
    }

    /**
     * Asks the provider to replace the stored config with its default. The returned bundle is
     * ignored.
     */
    private Task<Void> resetCurrentVpnConfig() {
        return Task.call(() -> {
            Uri providerUri = VpnConfigProvider.getContentProviderUri(context);
            context.getContentResolver().call(
                    providerUri,
                    "reset_to_default_vpn_config",
                    null, null);
            return null;
        }, executor);
    }

    @Override
    public void registerChangeListener(VpnConfigChangeListener vpnConfigChangeListener) {
        // Stored before the read starts, so the identity check after delivery matches it. A later
        // registration makes that check fail for this read.
        this.vpnConfigChangeListener = vpnConfigChangeListener;
        readCurrentVpnConfigAndNotifyListener(vpnConfigChangeListener, false);
    }

    @Override
    public void unregisterChangeListener() {
        try {
            this.vpnConfigChangeListener = null;
            // Clearing the recorded config makes the next registration receive every part again.
            this.vpnConfig = null;
        } catch (Throwable t) {
            LOGGER.warning(t);
        }
    }
}
