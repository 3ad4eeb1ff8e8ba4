package unified.vpn.sdk;

/**
 * Fireshield settings of a Hydra configuration; no member is read here.
 */
class FireshieldConfig {
}
