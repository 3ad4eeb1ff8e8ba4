/*
 * Serves the VPN service config through call() rather than through queries. The query, insert,
 * update, delete and getType methods give nothing. notifyChanged fires a change on this provider's
 * URI, which is how UnifiedSdkGlobal.update makes the config's observers read it again. Both get
 * and reset read UnifiedSdkConfigSource from DepsLocator, so configure must have run in the
 * process that hosts this provider.
 */
package unified.vpn.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the VPN daemon's "get_vpn_config": the default config from the manifest meta-data
 * unified.sdk.config.vpn.&lt;transport&gt;, whose transport factory is replaced by the first of the
 * transports stored through UnifiedSdk.update. "reset_to_default_vpn_config" drops the stored
 * transports; the caller rereads by itself.
 */
public class VpnConfigProvider extends ContentProvider {

    /**
     * The transport whose meta-data holds the default config.
     */
    public static final String DEFAULT_TRANSPORT = "hydra";

    /**
     * Method names that callers pass to call; any other name gets null.
     */
    private static final String METHOD_GET = "get_vpn_config";
    private static final String METHOD_RESET = "reset_to_default_vpn_config";
    /**
     * The bundle key under which get returns the parcelable config.
     */
    private static final String KEY_CONFIG = "vpn_config";

    @NonNull
    public static Uri getContentProviderUri(@NonNull Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".sdk.vpn.config");
    }

    @NonNull
    public static VpnServiceConfig getDefaultVpnConfig(@NonNull Context context) {
        // Reads the meta-data entry unified.sdk.config.vpn.hydra as JSON.
        String json = new ResourceReader(context)
                .readMetadataConfig("unified.sdk.config.vpn." + DEFAULT_TRANSPORT);
        VpnServiceConfig config = new Gson().fromJson(json, VpnServiceConfig.class);
        // Missing or empty meta-data makes Gson return null, and a default VpnServiceConfig is
        // used instead.
        return config != null ? config : new VpnServiceConfig();
    }

    /**
     * Tells the listeners of this provider (the daemon's config controller) to read the config
     * again, e.g. after new transports were stored.
     */
    public static void notifyChanged(@NonNull Context context) {
        context.getContentResolver().notifyChange(getContentProviderUri(context), null);
    }

    @NonNull
    static VpnServiceConfig currentConfig(@NonNull Context context) {
        // Only the first stored transport counts. With [A, B] stored, A's factory spec replaces
        // the default one and B is ignored; with nothing stored, the manifest default is returned
        // unchanged.
        VpnServiceConfig config = getDefaultVpnConfig(context);
        List<TransportConfig> transports = DepsLocator.instance().provide(UnifiedSdkConfigSource.class).loadTransports();
        if (!transports.isEmpty()) {
            config = config.withTransport(transports.get(0).getFactory());
        }
        return config;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Context context = getContext();
        if (METHOD_GET.equals(method)) {
            Bundle result = new Bundle();
            // The config goes into the bundle as a Parcelable, so VpnServiceConfig must be
            // Parcelable.
            result.putParcelable(KEY_CONFIG, currentConfig(context));
            return result;
        } else if (METHOD_RESET.equals(method)) {
            // Writes an empty list rather than removing the key. loadTransports then gives an
            // empty list, so get falls back to the manifest default. No change is notified here.
            DepsLocator.instance().provide(UnifiedSdkConfigSource.class).storeTransports(new ArrayList<>());
            return Bundle.EMPTY;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up, since everything is read when call runs.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
