package unified.vpn.sdk;

/**
 * Receives every event posted on the EventBus it is registered with.
 */
public interface BusListener {

    void onReceiveEvent(Object event);
}
