package unified.vpn.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Parses reply bodies with Gson; an empty body is a parse error.
 */
class JsonParser {
    private final Gson gson;

    JsonParser(Gson gson) {
        this.gson = gson;
    }

    <T> T parse(String body, Class<T> clz) {
        T result = gson.fromJson(body, clz);
        if (result == null) {
            throw new JsonParseException("Empty body");
        }
        return result;
    }
}
