package unified.vpn.sdk;

/**
 * Bus event: a user logged in on the given carrier.
 */
public class CarrierLoginEvent {

    private final String carrier;

    public CarrierLoginEvent(String carrier) {
        this.carrier = carrier;
    }

    public String getCarrier() {
        return carrier;
    }
}
