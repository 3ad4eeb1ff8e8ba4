/*
 * Overwrites the ssl section of the transport config with a fixed set of TLS settings. apply
 * ignores the options and credentials it receives and always patches the same path. The object it
 * writes is built fresh from the Constants values, so the result is identical on every call.
 */
package unified.vpn.sdk;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class SslConfigPatch implements HydraConfigPatch {

    @Override
    public void apply(JsonPatchHelper patcher,
                      HydraConfigOptions options,
                      PartnerApiCredentials credentials)
            throws JSONException, IOException {

        // The path is a single string with backslash separators; how its segments are split is up
        // to JsonPatchHelper, and a JSONException from ssl() is passed on to the caller.
        patcher.patch("modules\\tranceport\\ssl", ssl());
    }

    private JSONObject ssl() throws JSONException {
        // Ciphers are a list joined with colons, so the first two give
        // ECDHE-RSA-AES256-GCM-SHA384:ECDHE-ECDSA-AES256-GCM-SHA384; curves and sigalgs are
        // already colon-separated strings and alpns is comma-separated.
        return new JSONObject()
                .put(Constants.KEY_SERVER_AUTH, Constants.DEFAULT_SERVER_AUTH)
                .put(Constants.KEY_CIPHERS, TextUtils.join(":", Constants.DEFAULT_CIPHERS))
                .put(Constants.KEY_CURVES, Constants.DEFAULT_CURVES)
                .put(Constants.KEY_SIGALGS, Constants.DEFAULT_SIGALGS)
                .put(Constants.KEY_ALPN_ON, Constants.DEFAULT_ALPN_ON)
                .put(Constants.KEY_EXTENDED_MS_ON, Constants.DEFAULT_EXTENDED_MS_ON)
                .put(Constants.KEY_ALPNNS, Constants.DEFAULT_ALPNNS);
    }

    private static class Constants {

        static final String KEY_SERVER_AUTH = "server_auth";
        static final int DEFAULT_SERVER_AUTH = 2;

        static final String DEFAULT_CURVES = "P-256:P-384";
        static final String KEY_CURVES = "curves";

        static final String DEFAULT_SIGALGS = "RSA+SHA1:ECDSA+SHA1:ECDSA+SHA256:RSA+SHA256:ECDSA+SHA384:RSA+SHA384";
        static final String KEY_SIGALGS = "sigalgs";

        static final String KEY_ALPN_ON = "alpn_on";
        static final int DEFAULT_ALPN_ON = 1;

        static final String KEY_EXTENDED_MS_ON = "extended_ms_on";
        static final int DEFAULT_EXTENDED_MS_ON = 1;

        static final String KEY_ALPNNS = "alpns";
        static final String DEFAULT_ALPNNS = "spdy/2,http/1.1,h2";

        static final String KEY_CIPHERS = "ciphers";
        /**
         * Filled once by the static block below; its insertion order is the order of the joined
         * ciphers string.
         */
        static final List<String> DEFAULT_CIPHERS = new ArrayList<>();

        static {
            DEFAULT_CIPHERS.add("ECDHE-RSA-AES256-GCM-SHA384");
            DEFAULT_CIPHERS.add("ECDHE-ECDSA-AES256-GCM-SHA384");
            DEFAULT_CIPHERS.add("DHE-RSA-AES256-GCM-SHA384");

            DEFAULT_CIPHERS.add("ECDHE-RSA-AES256-SHA");
            DEFAULT_CIPHERS.add("ECDHE-ECDSA-AES128-GCM-SHA256");
            DEFAULT_CIPHERS.add("DHE-RSA-AES256-SHA256");
            DEFAULT_CIPHERS.add("ECDHE-ECDSA-AES256-SHA384");
            DEFAULT_CIPHERS.add("ECDHE-RSA-AES128-GCM-SHA256");
            DEFAULT_CIPHERS.add("ECDHE-ECDSA-AES128-SHA256");
            DEFAULT_CIPHERS.add("ECDHE-RSA-AES128-SHA256");

            DEFAULT_CIPHERS.add("DHE-RSA-AES128-GCM-SHA256");
            DEFAULT_CIPHERS.add("ECDHE-ECDSA-AES128-SHA");
        }
    }

}
