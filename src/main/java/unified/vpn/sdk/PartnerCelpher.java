package unified.vpn.sdk;

import android.content.Context;

/**
 * Names the calling app to the partner API (sent with the login).
 */
class PartnerCelpher {
    private final String packageName;

    PartnerCelpher(Context context) {
        this.packageName = context.getPackageName();
    }

    String getPackageName() {
        return packageName;
    }
}
