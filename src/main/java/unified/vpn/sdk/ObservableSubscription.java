package unified.vpn.sdk;

/**
 * Ends an observation started by KeyValueStorage.observeChanges.
 */
public interface ObservableSubscription {

    void cancel();
}
