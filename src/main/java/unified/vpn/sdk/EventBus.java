package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process event bus: post hands the event to every registered listener, in the order they
 * registered, on the posting thread.
 */
public class EventBus {

    private static final Logger LOGGER = Logger.create("EventBus");

    private final List<BusListener> listeners = new CopyOnWriteArrayList<>();

    @NonNull
    public BusSubscription register(@NonNull BusListener listener) {
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    /**
     * A listener that throws is logged and does not keep the event from the others.
     */
    public void post(@NonNull Object event) {
        for (BusListener listener : listeners) {
            try {
                listener.onReceiveEvent(event);
            } catch (Throwable e) {
                LOGGER.error(e);
            }
        }
    }

    public interface BusSubscription {
        void cancel();
    }
}
