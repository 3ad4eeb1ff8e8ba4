/*
 * Holder of final fields that ConfigOptionsBuilder fills and HydraConfigPatch implementations read
 * to change a Hydra configuration. The fields are package-visible and read directly, with no
 * getters or checks, so each holds exactly what the constructor was given, null included.
 */
package unified.vpn.sdk;

import java.util.List;
import java.util.Map;

/**
 * The parts of a Hydra configuration gathered by ConfigOptionsBuilder.
 */
class HydraConfigOptions {
    final String type;
    /**
     * The maps and their lists are kept as the caller hands them over; the constructor does not
     * copy them.
     */
    final Map<String, List<String>> snis;
    final Map<String, List<String>> routes;
    final List<CredentialsProxy> proxies;
    final FireshieldConfig fireshieldConfig;
    final String patchData;
    final List<TrafficRule> dnsRules;
    final List<TrafficRule> proxyRules;
    final SessionConfig sessionConfig;
    final String hydraRoutes;

    HydraConfigOptions(String type,
                       Map<String, List<String>> snis,
                       Map<String, List<String>> routes,
                       List<CredentialsProxy> proxies,
                       FireshieldConfig fireshieldConfig,
                       String patchData,
                       List<TrafficRule> dnsRules,
                       List<TrafficRule> proxyRules,
                       SessionConfig sessionConfig,
                       String hydraRoutes) {
        this.type = type;
        this.snis = snis;
        this.routes = routes;
        this.proxies = proxies;
        this.fireshieldConfig = fireshieldConfig;
        this.patchData = patchData;
        this.dnsRules = dnsRules;
        this.proxyRules = proxyRules;
        this.sessionConfig = sessionConfig;
        this.hydraRoutes = hydraRoutes;
    }
}
