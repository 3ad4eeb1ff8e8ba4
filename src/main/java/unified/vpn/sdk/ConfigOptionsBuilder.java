/*
 * Collects the pieces of a Hydra connection config through chained setters and add calls, then
 * hands them all to one HydraConfigOptions in createConfigOptions. Routes and SNIs build up in
 * maps of lists keyed by gateway and by range, so repeated calls for the same key append rather
 * than replace. The rule and proxy setters replace list contents in place, and sessionConfig must
 * be set before createConfigOptions is called.
 */
package unified.vpn.sdk;

import com.anchorfree.toolkit.utils.ObjectHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ConfigOptionsBuilder {

    /**
     * Maps a range to its SNI names; each list keeps insertion order and duplicates.
     */
    private final Map<String, List<String>> snis = new HashMap<>();
    /**
     * Maps a gateway to its address ranges; addRoute("gw", "a") then addRoute("gw", "b") leaves gw
     * mapped to [a, b].
     */
    private final Map<String, List<String>> routes = new HashMap<>();
    final List<TrafficRule> dnsRules = new ArrayList<>();
    final List<TrafficRule> proxyRules = new ArrayList<>();
    final List<CredentialsProxy> proxies = new ArrayList<>();
    private FireshieldConfig fireshieldConfig;
    private String patchData;
    /**
     * Defaults to an empty string, so an unset type reaches HydraConfigOptions as "" rather than
     * null.
     */
    private String type = "";
    String hydraRoutes = null;
    SessionConfig sessionConfig;

    public ConfigOptionsBuilder() {
    }

    public ConfigOptionsBuilder addRoute(String gateway, String range) {
        List<String> routeList = routes.get(gateway);
        // The first range for a gateway starts a new list, which the put below stores; for an
        // existing key, put stores the same list again.
        if (routeList == null) {
            routeList = new ArrayList<>();
        }
        routeList.add(range);
        routes.put(gateway, routeList);
        return this;
    }

    public ConfigOptionsBuilder addRoutes(String gateway, Collection<String> routeList) {
        List<String> finalRouteList = routes.get(gateway);
        if (finalRouteList == null) {
            finalRouteList = new ArrayList<>();
        }

        finalRouteList.addAll(routeList);

        routes.put(gateway, finalRouteList);
        return this;
    }

    public ConfigOptionsBuilder addSNI(String range, String sni) {
        List<String> sniList = snis.get(range);
        if (sniList == null) {
            sniList = new ArrayList<>();
        }
        sniList.add(sni);
        snis.put(range, sniList);
        return this;
    }

    public ConfigOptionsBuilder addSNIs(String range, Collection<String> snis) {
        List<String> sniList = this.snis.get(range);
        if (sniList == null) {
            sniList = new ArrayList<>();
        }

        sniList.addAll(snis);

        this.snis.put(range, sniList);
        return this;
    }

    public ConfigOptionsBuilder addSNIs(String range, String[] snis) {
        List<String> sniList = this.snis.get(range);
        if (sniList == null) {
            sniList = new ArrayList<>();
        }

        // A null array makes Arrays.asList throw NullPointerException.
        sniList.addAll(Arrays.asList(snis));

        this.snis.put(range, sniList);
        return this;
    }

    /**
     * Passes the builder's own map and list instances, not copies made here. requireNonNull guards
     * sessionConfig, the only field checked at this point; the others may be null.
     */
    public HydraConfigOptions createConfigOptions() {
        return new HydraConfigOptions(
                type,
                snis,
                routes,
                proxies,
                fireshieldConfig,
                patchData,
                dnsRules,
                proxyRules,
                ObjectHelper.requireNonNull(sessionConfig),
                hydraRoutes
        );
    }

    public ConfigOptionsBuilder setDnsRules(List<TrafficRule> hydraDnsRules) {
        // Clears first so the call replaces earlier rules; a null argument leaves the list empty.
        this.dnsRules.clear();
        if (hydraDnsRules != null) {
            this.dnsRules.addAll(hydraDnsRules);
        }
        return this;
    }

    public ConfigOptionsBuilder setFireshieldConfig(FireshieldConfig fireshieldConfig) {
        this.fireshieldConfig = fireshieldConfig;
        return this;
    }

    public ConfigOptionsBuilder setHydraRoutes(String hydraRoutes) {
        this.hydraRoutes = hydraRoutes;
        return this;
    }

    public ConfigOptionsBuilder setPatchData(String patchData) {
        this.patchData = patchData;
        return this;
    }

    public ConfigOptionsBuilder setProxies(List<CredentialsProxy> proxies) {
        // Unlike the rule setters, this does not accept null: addAll on null throws
        // NullPointerException after the list has already been cleared.
        this.proxies.clear();
        this.proxies.addAll(proxies);
        return this;
    }

    public ConfigOptionsBuilder setProxyRules(List<TrafficRule> hydraProxyRules) {
        this.proxyRules.clear();
        if (hydraProxyRules != null) {
            this.proxyRules.addAll(hydraProxyRules);
        }
        return this;
    }

    public ConfigOptionsBuilder setSessionConfig(SessionConfig sessionConfig) {
        this.sessionConfig = sessionConfig;
        return this;
    }

    public ConfigOptionsBuilder setType(String type) {
        this.type = type;
        return this;
    }
}
