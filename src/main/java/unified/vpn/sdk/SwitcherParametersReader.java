package unified.vpn.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reads back what a session's credentials carry in their custom params (Gson JSON under the keys
 * below): the client info and the session config of the start, and the servers.
 */
public class SwitcherParametersReader {

    public static final String KEY_CLIENT_INFO = "params:clientInfo";
    public static final String KEY_SESSION_CONFIG = "params:sessionConfig";
    public static final String KEY_CREDENTIALS = "params:credentials";

    private final Gson gson;

    public SwitcherParametersReader(@NonNull Gson gson) {
        this.gson = gson;
    }

    /**
     * Null when the params name no client info.
     */
    public ClientInfo clientInfo(@NonNull Bundle customParams) {
        return gson.fromJson(customParams.getString(KEY_CLIENT_INFO), ClientInfo.class);
    }

    @NonNull
    public SwitcherStartConfig startConfigFromResponse(@NonNull Bundle customParams) {
        SessionConfig sessionConfig = gson.fromJson(customParams.getString(KEY_SESSION_CONFIG), SessionConfig.class);
        return new SwitcherStartConfig(sessionConfig != null ? sessionConfig : SessionConfig.empty());
    }

    @NonNull
    public SwitcherCredentials credentialsFromResponse(@NonNull Bundle customParams) {
        SwitcherCredentials credentials = gson.fromJson(customParams.getString(KEY_CREDENTIALS), SwitcherCredentials.class);
        return credentials != null ? credentials : new SwitcherCredentials(new ArrayList<>());
    }
}
