/*
 * Carries the credentials provider's answer, which is the transport config string, timeout, three
 * bundles, a domain map and a certificate. It is Parcelable so it can be returned from a
 * ContentProvider call or copied through a Parcel. writeToParcel and the Parcel constructor must
 * handle fields in the same order.
 */
package unified.vpn.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The credentials provider's answer: the transport config and what goes with it.
 */
public class CredentialsResponse implements Parcelable {

    public static final Creator<CredentialsResponse> CREATOR = new Creator<CredentialsResponse>() {
        @Override
        public CredentialsResponse createFromParcel(Parcel in) {
            return new CredentialsResponse(in);
        }

        @Override
        public CredentialsResponse[] newArray(int size) {
            return new CredentialsResponse[size];
        }
    };

    @NonNull
    public final Bundle vpnParams;
    @NonNull
    public final String config;
    public final int connectionTimeout;
    @NonNull
    public final Bundle customParams;
    @NonNull
    public final Bundle trackingData;
    @NonNull
    public final Map<String, String> domainMap;
    @NonNull
    public final String pkiCert;

    public CredentialsResponse(@NonNull Bundle vpnParams,
                               @NonNull String config,
                               int connectionTimeout,
                               @NonNull Bundle customParams,
                               @NonNull Bundle trackingData,
                               @NonNull Map<String, String> domainMap,
                               @NonNull String pkiCert) {
        // The given bundles and map are kept by reference, not copied, so later changes by the
        // caller show up in this response.
        this.vpnParams = vpnParams;
        this.config = config;
        this.connectionTimeout = connectionTimeout;
        this.customParams = customParams;
        this.trackingData = trackingData;
        this.domainMap = domainMap;
        this.pkiCert = pkiCert;
    }

    protected CredentialsResponse(Parcel in) {
        // The class's own loader is passed so that Parcelables inside the bundles and the map can
        // be unmarshalled.
        ClassLoader loader = getClass().getClassLoader();
        vpnParams = in.readBundle(loader);
        config = in.readString();
        connectionTimeout = in.readInt();
        customParams = in.readBundle(loader);
        trackingData = in.readBundle(loader);
        // domainMap is created empty and then filled by readMap, so a parceled copy is a HashMap
        // whatever map type was written.
        domainMap = new HashMap<>();
        in.readMap(domainMap, loader);
        pkiCert = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly: vpnParams, config, timeout,
        // customParams, trackingData, domainMap, pkiCert. A new field has to go at the same place
        // in both, or every later field is read wrongly.
        dest.writeBundle(vpnParams);
        dest.writeString(config);
        dest.writeInt(connectionTimeout);
        dest.writeBundle(customParams);
        dest.writeBundle(trackingData);
        dest.writeMap(domainMap);
        dest.writeString(pkiCert);
    }
}
