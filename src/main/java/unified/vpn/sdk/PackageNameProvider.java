package unified.vpn.sdk;

import android.content.Context;

/**
 * Names the calling app to the partner API (sent with the login).
 */
class PackageNameProvider {
    private final String packageName;

    PackageNameProvider(Context context) {
        this.packageName = context.getPackageName();
    }

    String getPackageName() {
        return packageName;
    }
}
