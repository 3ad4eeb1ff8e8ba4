package unified.vpn.sdk;

/**
 * Holds the process-wide UnifiedSdkGlobal that UnifiedSdk.init creates; null before init.
 */
public final class SdkInitProvider {

    static volatile UnifiedSdkGlobal global;

    private SdkInitProvider() {
    }
}
