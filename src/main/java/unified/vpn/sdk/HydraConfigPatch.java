package unified.vpn.sdk;

import java.io.IOException;

import org.json.JSONException;

/**
 * Changes a Hydra configuration through the helper.
 */
interface HydraConfigPatch {
    void apply(JsonPatchHelper patcher,
               HydraConfigOptions options,
               PartnerApiCredentials credentials)
            throws JSONException, IOException;
}
