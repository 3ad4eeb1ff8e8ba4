package unified.vpn.sdk;

import android.content.Context;

/**
 * Makes the URL rotator of a client; settings and URL stats come from DepsLocator.
 */
class UrlRotatorFactory {

    UrlRotator create(Context context, ClientInfo clientInfo) {
        return new UrlRotator(clientInfo,
                DepsLocator.instance().provide(UnifiedSdkConfigSource.class),
                DepsLocator.instance().provide(ReportUrlPrefs.class));
    }
}
