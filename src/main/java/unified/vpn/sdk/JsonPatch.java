/*
 * Builds a list of patch operations as a JSON array, which build serializes to text. Each
 * arrayAdd, merge, set or remove call appends one object holding path, key and action, plus a
 * value for all but remove, and returns this for chaining. find then attaches a where-condition to
 * the most recently appended operation.
 */
package unified.vpn.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonPatch {
    final JSONArray jsonArray = new JSONArray();

    public static JsonPatch create() {
        return new JsonPatch();
    }

    public JsonPatch arrayAdd(String path,
                              String key,
                              Object value) throws JSONException {
        JSONObject js = new JSONObject();
        js.put("path", path);
        js.put("key", key);
        js.put("action", "array-add");
        js.put("value", value);
        jsonArray.put(js);
        return this;
    }

    public String build() {
        return jsonArray.toString();
    }

    /**
     * Must follow an operation call: on an empty array the index is -1 and getJSONObject throws
     * JSONException. Example: create().set("a", "b", 1).find("id", 5) gives one set operation
     * carrying where-field id and where-value 5.
     */
    public JsonPatch find(String field, Object value) throws JSONException {
        // Adds a where-condition to the last operation, which is already in the array
        JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
        jsonObject.put("where-field", field);
        jsonObject.put("where-value", value);
        return this;
    }

    public JsonPatch merge(String path,
                           String key,
                           JSONObject value) throws JSONException {
        JSONObject js = new JSONObject();
        js.put("path", path);
        js.put("key", key);
        js.put("action", "object-merge");
        js.put("value", value);
        jsonArray.put(js);
        return this;
    }

    public JsonPatch remove(String path,
                            String key) throws JSONException {
        JSONObject js = new JSONObject();
        js.put("action", "remove");
        js.put("path", path);
        js.put("key", key);
        jsonArray.put(js);
        return this;
    }

    public JsonPatch set(String path,
                         String key,
                         Object value) throws JSONException {
        JSONObject js = new JSONObject();
        js.put("path", path);
        js.put("key", key);
        js.put("action", "set");
        // org.json drops a key whose value is null, so a null value leaves the operation with no
        // value entry.
        js.put("value", value);
        jsonArray.put(js);
        return this;
    }
}
