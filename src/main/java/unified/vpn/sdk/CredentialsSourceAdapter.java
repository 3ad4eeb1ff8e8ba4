/*
 * Talks to the credentials content provider through ContentResolver.call, sending a Bundle under a
 * method name and reading the reply Bundle. Each reply that is read first passes through
 * LargeBundleHandler.receiveLargeBundle, before any key is read. loadCredentials turns the reply
 * into VpnServiceCredentials or rethrows the exception the provider put in it. The store, preload
 * and cancel calls ignore the reply.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class CredentialsSourceAdapter {

    private final Context context;
    private final LargeBundleHandler largeBundleHandler;

    public CredentialsSourceAdapter(Context context) {
        this.context = context;
        this.largeBundleHandler = new LargeBundleHandler(context);
    }

    /**
     * Sends an empty bundle; only the method name carries meaning.
     */
    public void cancelLoad() {
        context.getContentResolver().call(
                CredentialsContentProvider.getContentProviderUri(context),
                "cancel_credentials", null, Bundle.EMPTY);
    }

    @NonNull
    public Exception getReportingParams(Bundle startParams, Exception exception) {
        // Copies the start params and adds the exception and the original params under their own
        // keys, so the provider gets both flat and nested copies.
        Bundle bundle = new Bundle(startParams);
        bundle.putSerializable("exception", exception);
        bundle.putParcelable("start_params", startParams);
        Bundle reportParamsBundle = context.getContentResolver().call(CredentialsContentProvider.getContentProviderUri(context),
                "reporting_params", null, bundle);
        Bundle trackingData = largeBundleHandler.receiveLargeBundle(reportParamsBundle);
        return VpnException.addTrackingParamsToException(exception, trackingData);
    }

    @Nullable
    public VpnServiceCredentials loadCredentials(
            String virtualLocation,
            String reason,
            ConnectionAttemptId connectionAttemptId,
            AppPolicy appPolicy,
            Bundle startParams,
            boolean usePreloadedCreds
    ) throws VpnException {
        // Works on a copy so that startParams itself stays unchanged.
        Bundle bundle = new Bundle(startParams);
        bundle.putString("virtualLocation", virtualLocation);
        bundle.putParcelable("connectionAttemptId", connectionAttemptId);
        Bundle credentialsBundle = context.getContentResolver().call(
                CredentialsContentProvider.getContentProviderUri(context),
                usePreloadedCreds ? "get_credentials" : "load_credentials", null, bundle);

        credentialsBundle = largeBundleHandler.receiveLargeBundle(credentialsBundle);
        if (credentialsBundle == null) {
            throw NoCredsSourceException.returnNull();
        }

        // The response is an app-defined Parcelable, and the bundle needs this class loader to
        // unparcel it.
        credentialsBundle.setClassLoader(getClass().getClassLoader());
        CredentialsResponse credentialsResponse = credentialsBundle.getParcelable("response");
        if (credentialsResponse != null) {
            VpnServiceCredentials vpnServiceCredentials = new VpnServiceCredentials(
                    appPolicy,
                    credentialsResponse.vpnParams,
                    credentialsResponse.config,
                    credentialsResponse.connectionTimeout,
                    credentialsResponse.customParams,
                    connectionAttemptId,
                    credentialsResponse.trackingData,
                    credentialsResponse.domainMap,
                    credentialsResponse.pkiCert
            );
            // reason is always overwritten, while vl_code and parent_caid below are filled in only
            // when the provider left them out.
            vpnServiceCredentials.trackingData.putString("reason", reason);
            if (!vpnServiceCredentials.trackingData.containsKey("vl_code")) {
                // For example, virtualLocation "de" with no vl_code gives vl_code "de"; an empty
                // virtualLocation gives "OPT".
                if (!virtualLocation.isEmpty()) {
                    vpnServiceCredentials.trackingData.putString("vl_code", virtualLocation);
                } else {
                    vpnServiceCredentials.trackingData.putString("vl_code", "OPT");
                }
            }
            if (!vpnServiceCredentials.trackingData.containsKey("parent_caid")) {
                // Copies parent_caid from startParams, which puts null if startParams lacks that
                // key.
                vpnServiceCredentials.trackingData.putString("parent_caid", startParams.getString("parent_caid"));
            }
            return vpnServiceCredentials;
        } else {
            // No response means failure: the provider's serialized exception is rethrown as is if
            // it is a VpnException, and otherwise wrapped in CredentialsLoadException. If there is
            // no exception either, NoCredsSourceException.returnEmpty is used.
            Throwable throwable = (Throwable) credentialsBundle.getSerializable("exception");
            if (throwable == null) {
                throwable = NoCredsSourceException.returnEmpty();
            }
            if (throwable instanceof VpnException) {
                throw (VpnException) throwable;
            } else {
                throw new CredentialsLoadException(throwable);
            }
        }
    }

    @Nullable
    public VpnStartArguments loadStartArguments() {
        Bundle in = new Bundle();
        Bundle out = context.getContentResolver().call(
                CredentialsContentProvider.getContentProviderUri(context),
                "load_start_params", null, in);

        out = largeBundleHandler.receiveLargeBundle(out);
        // Returns null when the provider gives nothing back; otherwise the result may still be
        // null if the response key is absent.
        if (out == null) {
            return null;
        }
        out.setClassLoader(getClass().getClassLoader());
        return out.getParcelable("response");
    }

    public void preloadCredentials(String virtualLocation, Bundle bundle) {
        Bundle credsBundle = new Bundle(bundle);
        credsBundle.putString("virtualLocation", virtualLocation);
        // The reply from the provider is ignored.
        context.getContentResolver().call(
                CredentialsContentProvider.getContentProviderUri(context),
                "preload_credentials", null, credsBundle);
    }

    public void storeStartArguments(VpnStartArguments startArguments) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("start_params", startArguments);
        context.getContentResolver().call(
                CredentialsContentProvider.getContentProviderUri(context),
                "store_start_params", null, bundle);
    }
}
