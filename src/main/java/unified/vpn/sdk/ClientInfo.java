/*
 * Carries the carrier id, base URL, fallback URLs and a clearDeviceId flag. It is made only
 * through Builder, which copies its values into a fresh instance on build.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Who the app is to the partner API: carrier id, base URL and fallback URLs. Gson-serialisable.
 */
public class ClientInfo {

    private String carrierId;
    private String baseUrl;
    /**
     * The list starts empty so that addUrl can append without a null check.
     */
    private List<String> urls = new ArrayList<>();
    private boolean clearDeviceId;

    private ClientInfo() {
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public String getCarrierId() {
        return carrierId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The fallback URLs in the order added.
     */
    public List<String> getUrls() {
        // Returns the stored list itself, so a caller's changes alter this instance.
        return urls;
    }

    public boolean isClearDeviceId() {
        return clearDeviceId;
    }

    public static class Builder {
        private final ClientInfo info = new ClientInfo();

        public Builder carrierId(String carrierId) {
            info.carrierId = carrierId;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            info.baseUrl = baseUrl;
            return this;
        }

        public Builder addUrl(String url) {
            info.urls.add(url);
            return this;
        }

        public Builder clearDeviceId(boolean clearDeviceId) {
            info.clearDeviceId = clearDeviceId;
            return this;
        }

        @NonNull
        public ClientInfo build() {
            // Each build makes a new instance with its own copy of the URL list, so the builder
            // stays usable: calling build and then addUrl leaves the first result with its earlier
            // URLs only.
            ClientInfo result = new ClientInfo();
            result.carrierId = info.carrierId;
            result.baseUrl = info.baseUrl;
            result.urls = new ArrayList<>(info.urls);
            result.clearDeviceId = info.clearDeviceId;
            return result;
        }
    }
}
