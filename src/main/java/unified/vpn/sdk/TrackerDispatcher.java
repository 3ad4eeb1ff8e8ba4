/*
 * Turns the daemon's connection reports (EventConnectionStart/End on the EventBus) into "start_vpn"
 * and "perf" JsonEvents for the trackers that TrackerConfigReader builds from the manifest, while
 * analytics is enabled. Each tracker keeps a queue; events its transport sent leave it. The
 * optional SdkTrackerDelegate named in the tracker config gets every event as well.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.os.Bundle;

import com.anchorfree.bolts.Task;
import com.anchorfree.toolkit.clz.ClassInflator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class TrackerDispatcher implements BusListener {

    private static final Logger LOGGER = Logger.create("TrackerDispatcher");
    /**
     * Manifest meta-data key whose JSON is parsed here again for the delegate, after
     * TrackerConfigReader has built the trackers.
     */
    private static final String TRACKER_CONFIG_KEY = "com.anchorfree.sdk.tracker.config";

    private final Context context;
    private final UnifiedSdkConfigSource configSource;
    private final Gson gson;
    private final ResourceReader resourceReader;
    // One daemon thread: trackers, delegate and queues are only touched there.
    private final Executor executor = Executors.newSingleThreadExecutor(VpnDaemon.daemonThreads("sdk-tracker"));
    /**
     * Pending events per tracker key. Entries stay until that tracker's transport reports their
     * ids as sent, so undelivered events are offered again with each later upload.
     */
    private final Map<String, List<JsonEvent>> queues = new HashMap<>();
    /**
     * Set once under the lock in trackers(), and every track call chains onto it, so events wait
     * until config reading finishes.
     */
    private Task<Void> ready;
    /**
     * Stays empty if config reading fails, and then events reach only the delegate.
     */
    private Map<String, TrackerData> trackers = Collections.emptyMap();
    private SdkTrackerDelegate delegate;

    TrackerDispatcher(Context context, EventBus eventBus, UnifiedSdkConfigSource configSource, Gson gson) {
        this.context = context;
        this.configSource = configSource;
        this.gson = gson;
        this.resourceReader = new ResourceReader(context);
        // Registering here means events can arrive before any tracker exists; they are deferred by
        // the ready task rather than dropped.
        eventBus.register(this);
    }

    @Override
    public void onReceiveEvent(Object event) {
        // Other event types, and any event while analytics is off, are dropped, not queued.
        if (!(event instanceof EventConnectionStart || event instanceof EventConnectionEnd)
                || !configSource.isAnalyticsEnabled()) {
            return;
        }
        if (event instanceof EventConnectionStart) {
            EventConnectionStart start = (EventConnectionStart) event;
            Bundle data = start.getTrackingData();
            track(InternalTrackingTransport.ACTION_START_VPN, new ConnectionErrorEvent(
                    clientInfo(data), start.getTransport(), start.getConnectionAttemptId().getId(),
                    params(data), errorText(start.getErrorText()), start.getNetworkProbes()));
        } else {
            EventConnectionEnd end = (EventConnectionEnd) event;
            Bundle data = end.getTrackingData();
            track(InternalTrackingTransport.ACTION_PERF, new ConnectionTestEvent(
                    clientInfo(data), end.getTransport(), end.getConnectionAttemptId().getId(),
                    params(data), end.getDuration(), end.getTraffic().getBytesRx(),
                    end.getTraffic().getBytesTx(), errorText(end.getErrorText()), end.getNetworkProbes()));
        }
    }

    private ClientInfo clientInfo(Bundle trackingData) {
        // Null when the tracking data holds no client info, since Gson returns null for a null
        // string.
        return gson.fromJson(trackingData.getString(CredentialsContentProvider.KEY_CLIENT_INFO), ClientInfo.class);
    }

    private Map<String, String> params(Bundle trackingData) {
        Map<String, String> params = new HashMap<>();
        // Copies every other entry through String.valueOf, so a null value becomes the text "null"
        // and other values use their toString.
        for (String key : trackingData.keySet()) {
            if (!CredentialsContentProvider.KEY_CLIENT_INFO.equals(key)) {
                params.put(key, String.valueOf(trackingData.get(key)));
            }
        }
        return params;
    }

    private static String errorText(String text) {
        // Makes an empty error text and an absent one look the same in the serialized event.
        return text.isEmpty() ? null : text;
    }

    private void track(String action, Object data) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(InternalTrackingTransport.KEY_ACTION, action);
        // Serialized at tracking time, so later changes to the event object do not reach the
        // trackers.
        properties.put(InternalTrackingTransport.KEY_DATA, gson.toJson(data));
        // A random id per event, which upload matches against the sent ids to drop delivered
        // events from each queue.
        JsonEvent event = new JsonEvent(UUID.randomUUID().toString(), action, properties);
        // continueWith runs whether or not config reading failed, because the ready task never
        // faults; the event still goes to the delegate and to any loaded trackers.
        trackers().continueWith(task -> {
            upload(event);
            return null;
        }, executor);
    }

    /**
     * Reads the tracker config once, on first use.
     */
    private synchronized Task<Void> trackers() {
        // The lock makes concurrent first calls build a single reader; later calls return the same
        // task even after it has finished.
        if (ready == null) {
            ready = new TrackerConfigReader(context, gson, resourceReader, ClassInflator.getInstance(), executor)
                    .read()
                    .continueWith(task -> {
                        if (task.isFaulted()) {
                            LOGGER.error(task.getError());
                        } else {
                            trackers = task.getResult();
                        }
                        // Runs after success or failure, so the delegate can be set even when
                        // building the trackers failed. A missing meta-data entry parses to null
                        // and leaves the delegate unset.
                        TrackerConfig config = gson.fromJson(
                                resourceReader.readMetadataConfig(TRACKER_CONFIG_KEY), TrackerConfig.class);
                        if (config != null) {
                            delegate = new TelemetryDelegateFactory(context).createDelegate(config.getDelegate());
                        }
                        return null;
                    }, executor);
        }
        return ready;
    }

    private void upload(JsonEvent event) {
        if (delegate != null) {
            try {
                // Delegate errors are logged and swallowed so they cannot stop the tracker uploads
                // below.
                delegate.track(event.getEvent(), event.getProperties());
            } catch (Throwable e) {
                LOGGER.error(e);
            }
        }
        for (Map.Entry<String, TrackerData> entry : trackers.entrySet()) {
            TrackerData tracker = entry.getValue();
            // Each tracker gets its own copy of the properties, so one tracker's collectors cannot
            // add fields that another sees.
            Map<String, Object> properties = new HashMap<>(event.getProperties());
            List<JsonEvent> queue = queues.get(entry.getKey());
            if (queue == null) {
                queue = new ArrayList<>();
                queues.put(entry.getKey(), queue);
            }
            // Filled by the transport with the ids it delivered; whatever it holds when upload
            // returns or throws is removed below.
            List<String> sent = new ArrayList<>();
            try {
                for (BaseInfoCollector collector : tracker.getCollectors()) {
                    collector.collect(context, properties);
                }
                // Queued before upload, and the transport gets a copy of the whole queue, so
                // earlier undelivered events are retried with this one. If a collector throws,
                // this event is never queued for that tracker.
                queue.add(new JsonEvent(event.getId(), event.getEvent(), properties));
                tracker.getTransport().upload(sent, new ArrayList<>(queue));
            } catch (Throwable e) {
                LOGGER.error(e);
            }
            // Walks from the back so the indices of unvisited entries stay valid. For example,
            // with queue [a,b,c] and sent [a,c], c is removed at index 2, then a at 0, leaving
            // [b].
            for (int i = queue.size() - 1; i >= 0; i--) {
                if (sent.contains(queue.get(i).getId())) {
                    queue.remove(i);
                }
            }
        }
    }
}
