/*
 * Loads the reconnect exception handlers configured for one transport. The handler config is a
 * JSON string stored in metadata under a key built from the transport name; Gson parses it into a
 * VpnServiceConfig. Each ClassSpec in its reconnect settings is then inflated into a handler
 * instance. Any failure is logged rather than thrown, so callers always get a list, possibly empty
 * or partial.
 */
package unified.vpn.sdk;

import com.anchorfree.toolkit.clz.ClassInflator;
import com.anchorfree.toolkit.clz.ClassSpec;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Read transport config from metadata
 */
class ReconnectTransportConfigReader {

    private static final Logger LOGGER = Logger.create("SDKReconnectExceptionHandler");

    private final ResourceReader resourceReader;

    public ReconnectTransportConfigReader(ResourceReader resourceReader) {
        this.resourceReader = resourceReader;
    }

    private VpnServiceConfig readTransportConfig(String key) {
        final String configString = resourceReader.readMetadataConfig(String.format("unified.sdk.config.vpn.%s", key));
        // Gson returns null for null input, which read treats as "no config for this transport".
        return new Gson().fromJson(configString, VpnServiceConfig.class);
    }

    /**
     * Read transport config & create its exception handlers
     */
    public List<ReconnectExceptionHandler> read(String transportName) {
        List<ReconnectExceptionHandler> result = new ArrayList<>();
        try {
            final VpnServiceConfig vpnConfig = readTransportConfig(transportName);
            if (vpnConfig != null) {
                LOGGER.verbose("Read exceptions handlers for %s", transportName);
                for (ClassSpec classSpec : vpnConfig.getReconnectSettings().getExceptionHandlers()) {
                    // A spec naming a class that is not a ReconnectExceptionHandler fails this
                    // cast and is caught below.
                    result.add((ReconnectExceptionHandler) ClassInflator.getInstance().inflateClass(classSpec));
                }
            } else {
                LOGGER.verbose("Not found exceptions handler for %s. Skip", transportName);
            }
        } catch (Throwable throwable) {
            LOGGER.error(throwable);
        }

        return result;
    }
}
