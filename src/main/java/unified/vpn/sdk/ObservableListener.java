package unified.vpn.sdk;

/**
 * Told when an observed stored value changes.
 */
public interface ObservableListener {

    void onChange();
}
