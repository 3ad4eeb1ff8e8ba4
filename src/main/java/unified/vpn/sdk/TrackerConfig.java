package unified.vpn.sdk;

import androidx.annotation.Nullable;

import com.anchorfree.toolkit.clz.ClassSpec;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Tracker setup parsed from the manifest meta-data com.anchorfree.sdk.tracker.config: the trackers
 * and an optional SdkTrackerDelegate that also receives every event.
 */
class TrackerConfig {

    @SerializedName("trackers")
    private List<TrackerConfigData> dataList;
    @SerializedName("delegate")
    @Nullable
    private ClassSpec<? extends SdkTrackerDelegate> delegate;

    public Iterable<TrackerConfigData> getDataList() {
        return dataList != null ? dataList : Collections.emptyList();
    }

    @Nullable
    public ClassSpec<? extends SdkTrackerDelegate> getDelegate() {
        return delegate;
    }
}
