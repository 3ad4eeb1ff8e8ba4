package unified.vpn.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets values inside a JSON configuration by backslash-separated paths.
 */
class JsonPatchHelper {
    private final JSONObject root;

    JsonPatchHelper(JSONObject root) {
        this.root = root;
    }

    /**
     * Puts the value under the path's last segment, creating missing objects on the way.
     */
    void patch(String path, JSONObject value) throws JSONException {
        String[] segments = path.split("\\\\");
        JSONObject node = root;
        for (int i = 0; i < segments.length - 1; i++) {
            JSONObject next = node.optJSONObject(segments[i]);
            if (next == null) {
                next = new JSONObject();
                node.put(segments[i], next);
            }
            node = next;
        }
        node.put(segments[segments.length - 1], value);
    }
}
