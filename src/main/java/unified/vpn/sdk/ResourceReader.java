package unified.vpn.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Reads string meta-data from the app's manifest.
 */
public class ResourceReader {

    private final Context context;

    public ResourceReader(Context context) {
        this.context = context;
    }

    /**
     * The value of the meta-data entry with this name, or null when there is none.
     */
    @Nullable
    public String readMetadataConfig(String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null ? metaData.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
