/*
 * Holds a virtual location, a reason, an app policy and an extra Bundle, assembled through Builder
 * and passed between processes as a Parcel. Builder starts with empty strings, AppPolicy.forAll()
 * and an empty Bundle, so any value not set falls back to these.
 */
package unified.vpn.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * What the daemon was last asked to start with; kept by the credentials provider.
 */
public class VpnStartArguments implements Parcelable {

    public static final Creator<VpnStartArguments> CREATOR = new Creator<VpnStartArguments>() {
        @Override
        public VpnStartArguments createFromParcel(Parcel in) {
            return new VpnStartArguments(in);
        }

        @Override
        public VpnStartArguments[] newArray(int size) {
            return new VpnStartArguments[size];
        }
    };

    private final String virtualLocation;
    private final String reason;
    private final AppPolicy appPolicy;
    private final Bundle extra;

    /**
     * Takes the builder's values by reference, so the Bundle given to setExtra is the one this
     * object keeps.
     */
    VpnStartArguments(Builder builder) {
        this.virtualLocation = builder.virtualLocation;
        this.reason = builder.reason;
        this.appPolicy = builder.appPolicy;
        this.extra = builder.extra;
    }

    /**
     * Must read in the order writeToParcel writes: two strings, the policy, then the Bundle;
     * reordering either side shifts every field after it.
     */
    protected VpnStartArguments(Parcel in) {
        virtualLocation = in.readString();
        reason = in.readString();
        appPolicy = in.readParcelable(AppPolicy.class.getClassLoader());
        // The Bundle is read with this class's loader so that Parcelables stored inside extra can
        // be recreated.
        extra = in.readBundle(getClass().getClassLoader());
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public Bundle getExtra() {
        // Returns the kept Bundle itself; edits through it change this object and what the next
        // writeToParcel sends.
        return extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(virtualLocation);
        dest.writeString(reason);
        dest.writeParcelable(appPolicy, flags);
        dest.writeBundle(extra);
    }

    public static class Builder {
        private String virtualLocation = "";
        private String reason = "";
        private AppPolicy appPolicy = AppPolicy.forAll();
        private Bundle extra = new Bundle();

        public Builder setVirtualLocation(@NonNull String virtualLocation) {
            this.virtualLocation = virtualLocation;
            return this;
        }

        public Builder setReason(@NonNull String reason) {
            this.reason = reason;
            return this;
        }

        public Builder setAppPolicy(@NonNull AppPolicy appPolicy) {
            this.appPolicy = appPolicy;
            return this;
        }

        public Builder setExtra(@NonNull Bundle extra) {
            this.extra = extra;
            return this;
        }

        @NonNull
        public VpnStartArguments build() {
            return new VpnStartArguments(this);
        }
    }
}
