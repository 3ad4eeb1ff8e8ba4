package unified.vpn.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.Task;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the VPN daemon's credential calls from the backend of the carrier that the start params
 * name ("carrier_id"), found in CarrierDepsHolder: the server's credentials for the virtual
 * location become a CredentialsResponse whose config names the endpoint that the transport
 * connects to and the user it signs in as. Also keeps the last start arguments.
 */
public class CredentialsContentProvider extends ContentProvider {

    /**
     * Start params key that CarrierVpn fills; tracking data also carries the client info.
     */
    public static final String KEY_CARRIER_ID = "carrier_id";
    public static final String KEY_CLIENT_INFO = "client_info";
    /**
     * Transport config keys: the endpoint as host and port, and the user that signs in there.
     */
    public static final String CONFIG_HOST = "host";
    public static final String CONFIG_PORT = "port";
    public static final String CONFIG_USERNAME = "username";
    public static final String CONFIG_PASSWORD = "password";

    private static final int CONNECTION_TIMEOUT_MS = 10000;
    /**
     * Replies larger than this go through a file (LargeBundleHandler).
     */
    private static final int LARGE_BUNDLE_BYTES = 256 * 1024;

    private final Gson gson = new Gson();
    private final Map<String, CredentialsResponse> preloaded = new HashMap<>();
    private final Map<String, CredentialsResponse> lastLoaded = new HashMap<>();
    private volatile int loadGeneration;
    private volatile VpnStartArguments startArguments;

    @NonNull
    public static Uri getContentProviderUri(@NonNull Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".sdk.credentials");
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Bundle args = extras != null ? extras : new Bundle();
        args.setClassLoader(getClass().getClassLoader());
        switch (method) {
            case "load_credentials":
                return reply(credentials(args, false));
            case "get_credentials":
                return reply(credentials(args, true));
            case "preload_credentials":
                preload(args);
                return Bundle.EMPTY;
            case "cancel_credentials":
                loadGeneration++;
                return Bundle.EMPTY;
            case "reporting_params":
                return trackingData(args);
            case "store_start_params":
                startArguments = args.getParcelable("start_params");
                return Bundle.EMPTY;
            case "load_start_params":
                Bundle out = new Bundle();
                out.putParcelable("response", startArguments);
                return out;
            default:
                return null;
        }
    }

    /**
     * Only credentials can be large; an error reply goes as it is.
     */
    @NonNull
    private Bundle reply(@NonNull Bundle bundle) {
        if (!bundle.containsKey("response")) {
            return bundle;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            if (parcel.dataSize() <= LARGE_BUNDLE_BYTES) {
                return bundle;
            }
        } finally {
            parcel.recycle();
        }
        return new LargeBundleHandler(getContext()).sendLargeBundle(bundle);
    }

    /**
     * "response" with the credentials, or "exception" with why there are none.
     */
    @NonNull
    private Bundle credentials(@NonNull Bundle args, boolean usePreloaded) {
        Bundle result = new Bundle();
        try {
            CredentialsResponse response = null;
            if (usePreloaded) {
                synchronized (preloaded) {
                    response = preloaded.remove(preloadKey(args));
                }
            }
            // A copy, as a reply from another process would be: the caller adds to its bundles.
            // It carries the session config of this start, kept credentials too.
            CredentialsResponse reply = copy(response != null ? response : fetch(args));
            reply.customParams.putString(SwitcherParametersReader.KEY_SESSION_CONFIG, args.getString(SwitcherParametersReader.KEY_SESSION_CONFIG));
            result.putParcelable("response", reply);
        } catch (Exception e) {
            result.putSerializable("exception", e);
        }
        return result;
    }

    @NonNull
    private static CredentialsResponse copy(@NonNull CredentialsResponse response) {
        Parcel parcel = Parcel.obtain();
        try {
            response.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return CredentialsResponse.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static String preloadKey(@NonNull Bundle args) {
        return args.getString(KEY_CARRIER_ID) + "/" + args.getString("virtualLocation");
    }

    /**
     * Keeps the credentials that the session just connected with for the next automatic start, so
     * it needs no server round trip. Any later load makes them stale (the server rotates the
     * password on each request), so a load drops every kept one.
     */
    private void preload(@NonNull Bundle args) {
        synchronized (preloaded) {
            CredentialsResponse last = lastLoaded.get(preloadKey(args));
            if (last != null) {
                preloaded.put(preloadKey(args), last);
            }
        }
    }

    @NonNull
    private CredentialsResponse fetch(@NonNull Bundle args) throws Exception {
        int generation = loadGeneration;
        String carrierId = args.getString(KEY_CARRIER_ID);
        CarrierBackend backend = carrierId == null ? null
                : DepsLocator.instance().provide(CarrierDepsHolder.class).backends.get(carrierId);
        if (backend == null) {
            throw new NoCredsSourceException("No backend for carrier " + carrierId);
        }
        // No virtual location (optimal) takes the server's default location.
        String virtualLocation = args.getString("virtualLocation");
        Task<PartnerApiCredentials> task;
        if (virtualLocation == null || virtualLocation.isEmpty()) {
            task = new BackendBolts(backend).credentials();
        } else {
            BoltsExtensions.CallbackTask<PartnerApiCredentials> request = new BoltsExtensions.CallbackTask<>();
            backend.credentials(virtualLocation, request);
            task = request.getTask();
        }
        task.waitForCompletion();
        if (generation != loadGeneration) {
            throw new VpnException("Credentials load cancelled");
        }
        synchronized (preloaded) {
            preloaded.clear();
        }
        if (task.isFaulted()) {
            throw task.getError();
        }
        CredentialsResponse response = toResponse(task.getResult(), args);
        synchronized (preloaded) {
            lastLoaded.put(preloadKey(args), response);
        }
        return response;
    }

    /**
     * The server names its endpoint as "host:port" and lists its servers with their countries.
     */
    @NonNull
    private CredentialsResponse toResponse(@NonNull PartnerApiCredentials credentials, @NonNull Bundle args)
            throws VpnException {
        String endpoint = credentials.getIpaddr();
        int colon = endpoint != null ? endpoint.lastIndexOf(':') : -1;
        if (colon <= 0) {
            throw new VpnException("Credentials name no endpoint: " + endpoint);
        }
        String host = endpoint.substring(0, colon);
        int port = Integer.parseInt(endpoint.substring(colon + 1));
        JsonObject config = new JsonObject();
        config.addProperty(CONFIG_HOST, host);
        config.addProperty(CONFIG_PORT, port);
        config.addProperty(CONFIG_USERNAME, credentials.getUserName());
        config.addProperty(CONFIG_PASSWORD, credentials.getPassword());

        List<SwitcherServer> servers = new ArrayList<>();
        for (ConnectedServerInfo server : credentials.getServers()) {
            servers.add(new SwitcherServer(server.getIp(), server.getIp(), server.getCountry()));
        }
        Bundle customParams = new Bundle();
        customParams.putString(SwitcherParametersReader.KEY_CLIENT_INFO, args.getString(SwitcherParametersReader.KEY_CLIENT_INFO));
        customParams.putString(SwitcherParametersReader.KEY_CREDENTIALS, gson.toJson(new SwitcherCredentials(servers)));

        return new CredentialsResponse(
                new Bundle(),
                gson.toJson(config),
                CONNECTION_TIMEOUT_MS,
                customParams,
                trackingData(args),
                new HashMap<>(),
                credentials.getCert() != null ? credentials.getCert() : "");
    }

    /**
     * Which carrier and client a report is about.
     */
    @NonNull
    private static Bundle trackingData(@NonNull Bundle args) {
        Bundle trackingData = new Bundle();
        trackingData.putString(KEY_CARRIER_ID, args.getString(KEY_CARRIER_ID));
        trackingData.putString(KEY_CLIENT_INFO, args.getString(SwitcherParametersReader.KEY_CLIENT_INFO));
        return trackingData;
    }

    @Override
    public boolean onCreate() {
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
