/*
 * Builds the arguments for a VPN start and makes sure their extras always carry a "parent_caid"
 * entry. It also saves and loads these arguments through a CredentialsSourceAdapter. For a manual
 * start reason, the parent id is the current attempt's id. For any other reason, the parent id is
 * copied from the last stored arguments when they have one, and otherwise falls back to the
 * current attempt's id.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anchorfree.bolts.Task;

class StartArgumentsHelper {

    private final CredentialsSourceAdapter credentialsSourceAdapter;


    public StartArgumentsHelper(Context context) {
        this.credentialsSourceAdapter = new CredentialsSourceAdapter(context);
    }

    /**
     * True only for these four exact strings; any other reason, including null, counts as not
     * manual.
     */
    private boolean isReasonManual(String reason) {
        return "m_ui".equals(reason) ||
                "m_tray".equals(reason) ||
                "m_system".equals(reason) ||
                "m_other".equals(reason);
    }

    public VpnStartArguments buildVpnStartArguments(String virtualLocation, String reason, @NonNull AppPolicy appPolicy, Bundle extra, ConnectionAttemptId caid) {
        // Works on a copy, so the keys added below do not appear in the caller's bundle.
        Bundle normalized = new Bundle(extra);

        if (isReasonManual(reason)) {
            normalized.putString("parent_caid", caid.getId());
        } else {
            // For a non-manual start, reuse the parent id saved with the previous arguments, so
            // this attempt points at the same parent as before.
            VpnStartArguments vpnStartArguments = loadStartArguments();
            if (vpnStartArguments != null) {
                Bundle storedExtra = vpnStartArguments.getExtra();
                if (storedExtra.containsKey("parent_caid")) {
                    normalized.putString("parent_caid", storedExtra.getString("parent_caid"));
                }
            }
        }

        // Fallback for when there were no stored arguments or they had no parent id, so the built
        // extras always contain the key.
        if (!normalized.containsKey("parent_caid")) {
            normalized.putString("parent_caid", caid.getId());
        }

        return VpnStartArguments
                .newBuilder()
                .setVirtualLocation(virtualLocation)
                .setReason(reason)
                .setAppPolicy(appPolicy)
                .setExtra(normalized)
                .build();
    }

    @Nullable
    public VpnStartArguments loadStartArguments() {
        return credentialsSourceAdapter.loadStartArguments();
    }

    /**
     * Runs the same load on a background thread via a bolts Task; the task's result can be null.
     */
    public Task<VpnStartArguments> loadStartArgumentsTask() {
        return Task.callInBackground(this::loadStartArguments);
    }

    /**
     * A null argument is ignored instead of being passed to the adapter.
     */
    public void storeStartArguments(VpnStartArguments vpnStartArguments) {
        if (vpnStartArguments != null) {
            credentialsSourceAdapter.storeStartArguments(vpnStartArguments);
        }
    }
}
