package unified.vpn.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Pair;

/**
 * Small helpers over the Android framework.
 */
class AndroidExtensions {

    /**
     * The app's version name and code; "" and 0 when the package cannot be read.
     */
    @SuppressWarnings("deprecation")
    static Pair<String, Integer> getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new Pair<>(info.versionName == null ? "" : info.versionName, info.versionCode);
        } catch (Exception e) {
            return new Pair<>("", 0);
        }
    }
}
