package unified.vpn.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gives the partner API base URLs to try, in order: the client info's base URL, plus its fallback
 * URLs while fallback is on; URLs that failed last go to the end.
 */
class UrlRotator {
    private final ClientInfo clientInfo;
    private final UnifiedSdkConfigSource configSource;
    private final ReportUrlPrefs prefs;

    UrlRotator(ClientInfo clientInfo, UnifiedSdkConfigSource configSource, ReportUrlPrefs prefs) {
        this.clientInfo = clientInfo;
        this.configSource = configSource;
        this.prefs = prefs;
    }

    List<String> urls() {
        List<String> ordered = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        List<String> urls = new ArrayList<>(Collections.singletonList(clientInfo.getBaseUrl()));
        if (configSource.isUseFallbackUrls()) {
            urls.addAll(clientInfo.getUrls());
        }
        for (String url : urls) {
            if (url != null && !ordered.contains(url) && !failed.contains(url)) {
                (prefs.isFailed(url) ? failed : ordered).add(url);
            }
        }
        ordered.addAll(failed);
        return ordered;
    }

    void success(String url) {
        prefs.markOk(url);
    }

    void failure(String url) {
        prefs.markFailed(url);
    }
}
