/*
 * Holds the class specs the daemon instantiates for its transport, network probes and captive
 * portal check, plus the reconnect settings, all filled by Gson from the JSON keys in the
 * annotations. The Parcel form is just that JSON, so a Parcel carries exactly what Gson
 * serializes. withTransport derives a variant that differs only in the transport spec.
 */
package unified.vpn.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.toolkit.clz.ClassSpec;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * What the VPN daemon runs with: the transport factory, the network probe factory, the captive
 * portal checker and the reconnect settings. Read from JSON (manifest meta-data) and carried in a
 * Parcel as that JSON.
 */
public class VpnServiceConfig implements Parcelable {

    public static final Creator<VpnServiceConfig> CREATOR = new Creator<VpnServiceConfig>() {
        @Override
        public VpnServiceConfig createFromParcel(Parcel in) {
            // Reads the single JSON string that writeToParcel wrote; Gson fills the fields from it
            // after the no-arg constructor runs.
            return new Gson().fromJson(in.readString(), VpnServiceConfig.class);
        }

        @Override
        public VpnServiceConfig[] newArray(int size) {
            return new VpnServiceConfig[size];
        }
    };

    @SerializedName("transport")
    private ClassSpec<? extends TransportFactory> transport;
    @SerializedName("network_probe_factory")
    private ClassSpec<? extends NetworkProbeFactory> networkProbeFactory;
    @SerializedName("captive_portal")
    private ClassSpec<? extends CaptivePortalChecker> captivePortal;
    @SerializedName("reconnect_settings")
    private ReconnectSettings reconnectSettings;

    public VpnServiceConfig() {
    }

    /**
     * This config with another transport factory.
     */
    @NonNull
    VpnServiceConfig withTransport(@NonNull ClassSpec<? extends TransportFactory> transport) {
        // Builds a new object rather than changing this one; the other three fields are shared by
        // reference, so the copy and the original hold the same ReconnectSettings instance.
        VpnServiceConfig config = new VpnServiceConfig();
        config.transport = transport;
        config.networkProbeFactory = networkProbeFactory;
        config.captivePortal = captivePortal;
        config.reconnectSettings = reconnectSettings;
        return config;
    }

    public ClassSpec<? extends TransportFactory> getTransportStringClz() {
        return transport;
    }

    @Nullable
    public ClassSpec<? extends NetworkProbeFactory> getNetworkProbeFactoryClassSpec() {
        return networkProbeFactory;
    }

    @Nullable
    public ClassSpec<? extends CaptivePortalChecker> getCaptivePortalStringClz() {
        return captivePortal;
    }

    @NonNull
    public ReconnectSettings getReconnectSettings() {
        // JSON without reconnect_settings leaves this null; the default is created on first read
        // and stored, so later calls return that same object.
        if (reconnectSettings == null) {
            reconnectSettings = new ReconnectSettings();
        }
        return reconnectSettings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    @NonNull
    @Override
    public String toString() {
        return "VpnServiceConfig" + new Gson().toJson(this);
    }
}
