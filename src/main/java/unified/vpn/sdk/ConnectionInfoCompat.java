package unified.vpn.sdk;

import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Value view of a NetworkInfo: two infos are equal when type, subtype, state and extra info
 * (e.g. the Wi-Fi name) match.
 */
class ConnectionInfoCompat {

    @NonNull
    protected final NetworkInfo networkInfo;

    public ConnectionInfoCompat(@NonNull NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConnectionInfoCompat)) {
            return false;
        }
        NetworkInfo other = ((ConnectionInfoCompat) o).networkInfo;
        return networkInfo.getType() == other.getType()
                && networkInfo.getSubtype() == other.getSubtype()
                && networkInfo.getState() == other.getState()
                && Objects.equals(networkInfo.getExtraInfo(), other.getExtraInfo());
    }

    @Override
    public int hashCode() {
        return Objects.hash(networkInfo.getType(), networkInfo.getSubtype(), networkInfo.getState(),
                networkInfo.getExtraInfo());
    }
}
