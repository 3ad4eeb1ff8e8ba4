/*
 * One server entry of the credentials, which SwitcherCredentials matches by address or name. Gson
 * fills the final fields by reflection and leaves any absent key null, so each getter may return
 * null.
 */
package unified.vpn.sdk;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * One VPN server named in the credentials. Gson-serialisable.
 */
public class SwitcherServer {

    @SerializedName("address")
    private final String address;
    @SerializedName("name")
    private final String name;
    @SerializedName("country")
    private final String country;

    public SwitcherServer(String address, String name, String country) {
        this.address = address;
        this.name = name;
        this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getCountry() {
        return country;
    }
}
