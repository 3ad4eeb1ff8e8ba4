package unified.vpn.sdk;

/**
 * Connection rules service of a carrier.
 */
public interface Cnl {
}
