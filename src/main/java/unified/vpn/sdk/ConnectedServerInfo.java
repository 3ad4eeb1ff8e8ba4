/*
 * Holds the IP and country of a connected server as a value whose equality and hash cover both
 * fields.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ConnectedServerInfo {

    final String ip;
    final String country;

    public ConnectedServerInfo(String ip, String country) {
        this.ip = ip;
        this.country = country;
    }

    @Override
    public boolean equals(@NonNull Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof ConnectedServerInfo)) {
            return false;
        }

        ConnectedServerInfo other = (ConnectedServerInfo) o;

        // Two instances match only when both the IP and the country strings are equal.
        if (!ip.equals(other.ip)) {
            return false;
        }
        return country.equals(other.country);
    }

    @Nullable
    public String getCountry() {
        return country;
    }

    @Nullable
    public String getIp() {
        return ip;
    }

    @Override
    public int hashCode() {
        int hash = ip.hashCode();
        // The 31 multiplier makes the order of the two fields affect the hash.
        hash = 31 * hash + country.hashCode();
        return hash;
    }
}
