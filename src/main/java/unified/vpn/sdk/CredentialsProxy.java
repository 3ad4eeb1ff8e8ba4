/*
 * Describes one proxy endpoint read from JSON, with IPv4 and IPv6 addresses, an SNI, a port and
 * extra headers, and passes across process boundaries as a Parcelable. The JSON keys come from the
 * SerializedName annotations.
 */
package unified.vpn.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class CredentialsProxy implements Parcelable {
    public static final Creator<CredentialsProxy> CREATOR = new Creator<CredentialsProxy>() {
        @Override
        public CredentialsProxy createFromParcel(Parcel in) {
            return new CredentialsProxy(in);
        }

        @Override
        public CredentialsProxy[] newArray(int size) {
            return new CredentialsProxy[size];
        }
    };

    @SerializedName("ip4")
    private String address4;
    @SerializedName("ip6")
    private String address6;
    @SerializedName("sni")
    private String sni;
    @SerializedName("port")
    private int port;

    @SerializedName("headers")
    private Map<String, String> headers;

    /**
     * Reads the strings in the same order writeToParcel writes them: address4, address6, sni.
     * Changing one side without the other shifts the fields.
     */
    protected CredentialsProxy(Parcel in) {
        address4 = in.readString();
        address6 = in.readString();
        sni = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress4() {
        return address4;
    }

    @Nullable
    public String getAddress6() {
        return address6;
    }

    @NonNull
    public Map<String, String> getHeaders() {
        // Returns a fresh empty map when no headers were set, so callers never get null; writes to
        // that fresh map are not kept.
        return headers != null ? headers : new HashMap<String, String>();
    }

    public int getPort() {
        return port;
    }

    public String getSni() {
        return sni;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address4);
        dest.writeString(address6);
        dest.writeString(sni);
    }
}
