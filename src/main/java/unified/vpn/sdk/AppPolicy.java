/*
 * Holds one of three policy codes and a list of package names. It crosses processes as a Parcel,
 * writing the code and then the list, and the Parcel constructor reads them back in that order.
 */
package unified.vpn.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Which apps go through the VPN: all, only the listed ones, or all but the listed ones.
 * Parcelable and Gson-serialisable.
 */
public class AppPolicy implements Parcelable {

    /**
     * These values are what goes into JSON under "policy" and into the parcel.
     */
    public static final int POLICY_ALL = 0;
    public static final int POLICY_FOR_APPS = 1;
    public static final int POLICY_EXCEPT_APPS = 2;

    public static final Creator<AppPolicy> CREATOR = new Creator<AppPolicy>() {
        @Override
        public AppPolicy createFromParcel(Parcel in) {
            return new AppPolicy(in);
        }

        @Override
        public AppPolicy[] newArray(int size) {
            return new AppPolicy[size];
        }
    };

    @SerializedName("policy")
    private final int policy;
    @SerializedName("apps")
    private final List<String> apps;

    public AppPolicy(int policy, @NonNull List<String> apps) {
        this.policy = policy;
        // The list is copied so that later changes to the caller's list leave this policy
        // unchanged.
        this.apps = new ArrayList<>(apps);
    }

    protected AppPolicy(Parcel in) {
        policy = in.readInt();
        apps = in.createStringArrayList();
    }

    @NonNull
    public static AppPolicy forAll() {
        return new AppPolicy(POLICY_ALL, new ArrayList<>());
    }

    public int getPolicy() {
        return policy;
    }

    @NonNull
    public List<String> getApps() {
        // Gson can leave apps null when the JSON has no "apps" key, so readers get an empty list
        // instead of null.
        return apps != null ? apps : new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(policy);
        dest.writeStringList(getApps());
    }
}
