package unified.vpn.sdk;

/**
 * A DNS or proxy rule of a Hydra configuration; no member is read here.
 */
class TrafficRule {
}
