/*
 * Immutable holder of one credentials reply, filled by Gson. Gson matches JSON keys to fields
 * through the SerializedName annotations and sets the final fields by reflection. Fields whose key
 * is absent stay null, or 0 for the two times. Only the two list getters replace null, each with a
 * new empty list. toString prints a short summary, not every field.
 */
package unified.vpn.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * VPN credentials issued by the partner API. ipaddr is the VPN endpoint as "host:port"; times are
 * epoch milliseconds.
 */
public class PartnerApiCredentials {
    @SerializedName("protocol")
    private final String protocol;
    @SerializedName("username")
    private final String userName;
    @SerializedName("password")
    private final String password;
    @SerializedName("cert")
    private final String cert;
    /**
     * Read from the JSON key "ip", not "ipaddr".
     */
    @SerializedName("ip")
    private final String ipaddr;
    @SerializedName("openvpn_cert")
    private final String openVpnCert;
    @SerializedName("client_ip")
    private final String clientIp;
    /**
     * Together with expireTime this bounds how long the credentials are valid; both are 0 when the
     * reply omits them.
     */
    @SerializedName("create_time")
    private final long createTime;
    @SerializedName("expire_time")
    private final long expireTime;
    @SerializedName("hydra_cert")
    private final String hydraCert;
    @SerializedName("user_country")
    private final String userCountry;
    @SerializedName("user_country_region")
    private final String userCountryRegion;
    /**
     * May be null when the reply has no "servers" key; use getServers(), which never returns null.
     */
    @SerializedName("servers")
    private final List<ConnectedServerInfo> servers;
    @SerializedName("proxy")
    private final List<CredentialsProxy> proxy;
    @SerializedName("config")
    private final String config;
    @SerializedName("hydra_routes")
    private final String hydraRoutes;

    /**
     * Stores every argument as given, including nulls; lists are kept as the same references, not
     * copied.
     */
    public PartnerApiCredentials(String protocol, String userName, String password, String cert, String ipaddr,
                                 String openVpnCert, String clientIp, long createTime, long expireTime,
                                 String hydraCert, String userCountry, String userCountryRegion,
                                 List<ConnectedServerInfo> servers, List<CredentialsProxy> proxy,
                                 String config, String hydraRoutes) {
        this.protocol = protocol;
        this.userName = userName;
        this.password = password;
        this.cert = cert;
        this.ipaddr = ipaddr;
        this.openVpnCert = openVpnCert;
        this.clientIp = clientIp;
        this.createTime = createTime;
        this.expireTime = expireTime;
        this.hydraCert = hydraCert;
        this.userCountry = userCountry;
        this.userCountryRegion = userCountryRegion;
        this.servers = servers;
        this.proxy = proxy;
        this.config = config;
        this.hydraRoutes = hydraRoutes;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getCert() {
        return cert;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    public String getOpenVpnCert() {
        return openVpnCert;
    }

    public String getClientIp() {
        return clientIp;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getHydraCert() {
        return hydraCert;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public String getUserCountryRegion() {
        return userCountryRegion;
    }

    public List<ConnectedServerInfo> getServers() {
        // When the field is null, each call returns a fresh empty list, so adding to it changes
        // nothing here; otherwise the stored list itself is returned and changes to it are kept.
        return servers == null ? new ArrayList<>() : servers;
    }

    public List<CredentialsProxy> getProxy() {
        return proxy == null ? new ArrayList<>() : proxy;
    }

    public String getConfig() {
        return config;
    }

    public String getHydraRoutes() {
        return hydraRoutes;
    }

    @Override
    public String toString() {
        // Only the protocol, endpoint, user country, server count and expiry appear; username,
        // password, certificates and config are not printed.
        return "PartnerApiCredentials{protocol=" + protocol + ", ip=" + ipaddr + ", userCountry=" + userCountry
                + ", servers=" + getServers().size() + ", expireTime=" + expireTime + '}';
    }
}
