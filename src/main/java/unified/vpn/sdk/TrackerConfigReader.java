/*
 * Loads tracker setup from app metadata and turns it into live objects. read parses the JSON
 * stored under the metadata key into a TrackerConfig, then inflate builds a transport and an
 * ordered list of info collectors for each config entry. Each pair is bundled into TrackerData and
 * keyed by the entry key. Both stages run on the executor given at construction.
 */
package unified.vpn.sdk;

import android.content.Context;

import com.anchorfree.bolts.Task;
import com.anchorfree.toolkit.clz.ClassInflateException;
import com.anchorfree.toolkit.clz.ClassInflator;
import com.anchorfree.toolkit.clz.ClassSpec;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

class TrackerConfigReader {

    private static final String TRACKER_CONFIG_KEY = "com.anchorfree.sdk.tracker.config";

    private final Context context;
    private final Gson gson;
    private final ResourceReader resourceReader;
    private final ClassInflator inflator;
    private final Executor executor;

    public TrackerConfigReader(Context context, Gson gson, ResourceReader resourceReader, ClassInflator inflator, Executor executor) {
        this.context = context;
        this.gson = gson;
        this.resourceReader = resourceReader;
        this.inflator = inflator;
        this.executor = executor;
    }

    @SuppressWarnings("unchecked")
    public Map<String, TrackerData> inflate(TrackerConfig config) throws ClassInflateException {
        Map<String, TrackerData> result = new HashMap<>();
        for (TrackerConfigData data : config.getDataList()) {
            List<BaseInfoCollector> collectorList = new ArrayList<>();
            TrackerTransportFactory trackerTransportFactory = inflator.inflateClass(data.getTransportFactoryClz());
            // The factory receives the shared DepsLocator instance and the entry key.
            ITrackerTransport tracker = trackerTransportFactory.create(context, DepsLocator.instance(), data.getKey());
            for (ClassSpec<? extends BaseInfoCollector> spec : data.getInfoCollectorClz()) {
                BaseInfoCollector baseInfoCollector = inflator.inflateClass(spec);
                collectorList.add(baseInfoCollector);
            }
            TrackerData trackerData = new TrackerData(tracker, collectorList);
            result.put(data.getKey(), trackerData);
        }
        return result;
    }

    public Task<Map<String, TrackerData>> read() {
        return Task.call(() -> {
            String json = resourceReader.readMetadataConfig(TRACKER_CONFIG_KEY);
            return gson.fromJson(json, TrackerConfig.class);
        }, executor).continueWith(configTask -> {
            // A missing config, or a first stage that failed while reading or parsing, leaves this
            // null, and the result falls back to an empty map. An exception from inflate becomes
            // this task's error.
            TrackerConfig result = configTask.getResult();
            if (result != null) {
                return inflate(result);
            }
            return Collections.emptyMap();
        }, executor);
    }

}
