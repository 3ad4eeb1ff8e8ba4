/*
 * Gson target for one tracker entry, where absent keys leave fields null. Only getInfoCollectorClz
 * swaps null for an empty list, so getKey and getTransportFactoryClz may return null.
 */
package unified.vpn.sdk;

import com.anchorfree.toolkit.clz.ClassSpec;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * One tracker entry of the tracker config: key, transport factory and info collectors.
 */
class TrackerConfigData {

    @SerializedName("key")
    private String key;
    @SerializedName("transport_factory")
    private ClassSpec<? extends TrackerTransportFactory> transportFactoryClz;
    @SerializedName("info_collectors")
    private List<ClassSpec<? extends BaseInfoCollector>> infoCollectorClz;

    public String getKey() {
        return key;
    }

    public ClassSpec<? extends TrackerTransportFactory> getTransportFactoryClz() {
        return transportFactoryClz;
    }

    /**
     * Lets callers loop with no null check when the entry lists no collectors.
     */
    public Iterable<ClassSpec<? extends BaseInfoCollector>> getInfoCollectorClz() {
        return infoCollectorClz != null ? infoCollectorClz : Collections.emptyList();
    }
}
