package unified.vpn.sdk;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * One VPN server named in the credentials. Gson-serialisable.
 */
public class SwitcherServer {

    @SerializedName("address")
    private final String address;
    @SerializedName("port")
    private final int port;
    @SerializedName("name")
    private final String name;
    @SerializedName("country")
    private final String country;

    public SwitcherServer(String address, int port, String name, String country) {
        this.address = address;
        this.port = port;
        this.name = name;
        this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getCountry() {
        return country;
    }
}
