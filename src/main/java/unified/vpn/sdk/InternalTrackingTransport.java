/*
 * Uploads queued internal tracking events by replaying each one as a partner API call. upload
 * picks the handler from the event name: perf events go to perfEvent, start_vpn events go to
 * startOrErrorEvent, and any other name yields a false result. Each handler parses the JSON text
 * kept under KEY_DATA into a typed event. It then sends that event through a partner API client
 * built from the event's own ClientInfo. upload waits on each task in turn and adds an id to sent
 * only when its task ends with true.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.util.Pair;

import com.anchorfree.bolts.Task;
import com.google.gson.Gson;

import java.util.List;

class InternalTrackingTransport extends BaseTrackerTransport {
    private static final Logger LOGGER = Logger.create("InternalReporting");
    public static final String KEY_ACTION = "internal_extra_action";
    public static final String KEY_DATA = "internal_extra_data";
    public static final String ACTION_START_VPN = "start_vpn";
    public static final String ACTION_PERF = "perf";
    public static final String VPN_NODE_PING = "node_ping";
    public static final int ERROR_VERSION = 100;

    private final KeyValueStorage keyValueStorage;
    private final Context context;
    private final UrlRotatorFactory urlRotatorFactory;

    public InternalTrackingTransport(Context context, KeyValueStorage keyValueStorage, UrlRotatorFactory urlRotatorFactory) {
        this.context = context;
        this.keyValueStorage = keyValueStorage;
        this.urlRotatorFactory = urlRotatorFactory;
    }

    /**
     * A new client is built on every call, and its credentials and token stores are keyed by the
     * event's carrier id, so each event is sent with the stored login of its own carrier.
     */
    private IPartnerApi partnerApi(ClientInfo clientInfo) {
        Pair<String, Integer> appInfo = AndroidExtensions.getAppVersion(context);
        return new PartnerApiBuilder()
                .clientInfo(clientInfo)
                .credentialsRepository(new CredentialsStorage(keyValueStorage, clientInfo.getCarrierId()))
                .tokenRepository(new AccessTokenRepository(keyValueStorage, clientInfo.getCarrierId()))
                .appVersion(appInfo.first)
                .sdkVersion("5.0.3")
                .urlRotator(urlRotatorFactory.create(context, clientInfo))
                .setDeviceIDProvider(new DeviceIDProvider(context, new DeviceIdStorage(keyValueStorage)))
                .setContext(context)
                .setPackageNameProvider(new PackageNameProvider(context))
                .build();
    }

    /**
     * String.valueOf turns a missing entry into the text null, which Gson parses to null; such an
     * event, or one without client info, resolves true at once and is counted as sent.
     */
    private Task<Boolean> perfEvent(JsonEvent jsonEvent) {
        ConnectionTestEvent testEvent =
                new Gson().fromJson(String.valueOf(jsonEvent.getProperties().get(KEY_DATA)), ConnectionTestEvent.class);
        if (testEvent != null && testEvent.getClientInfo() != null) {
            // continueWith yields true whether perf succeeded or failed, so a failed call still
            // marks the event as sent.
            return partnerApi(testEvent.getClientInfo())
                    .perf(testEvent)
                    .continueWith(task -> true);
        } else {
            return Task.forResult(true);
        }
    }

    private Task<Boolean> startOrErrorEvent(JsonEvent jsonEvent) {
        ConnectionErrorEvent errorEvent = new Gson()
                .fromJson(String.valueOf(jsonEvent.getProperties().get(KEY_DATA)), ConnectionErrorEvent.class);
        ClientInfo clientInfo = errorEvent.getClientInfo();
        if (clientInfo != null) {
            return partnerApi(clientInfo)
                    .reportError(errorEvent)
                    .continueWith(task -> true);
        } else {
            return Task.forResult(true);
        }
    }

    @Override
    public boolean upload(List<String> sent, List<JsonEvent> eventsForUpload) {

        for (JsonEvent event : eventsForUpload) {
            try {
                // Events with any other name keep this false result and stay out of sent.
                Task<Boolean> result = Task.forResult(false);
                if (ACTION_PERF.equals(event.getEvent())) {
                    result = perfEvent(event);
                } else if (ACTION_START_VPN.equals(event.getEvent())) {
                    result = startOrErrorEvent(event);
                }
                result.waitForCompletion();

                if (result.getResult() == Boolean.TRUE) {
                    sent.add(event.getId());
                }
            } catch (Throwable e) {
                // Anything thrown for one event is logged here, so the loop goes on to the next
                // event and the method still returns true.
                LOGGER.error(e);
            }
        }
        return true;
    }

}
