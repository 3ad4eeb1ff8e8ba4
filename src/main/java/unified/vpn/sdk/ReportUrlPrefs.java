/*
 * Keeps the failed URLs in key-value storage as one newline-joined string under a single key. Each
 * synchronized method reads the whole list back, edits it and writes it again. That keeps
 * concurrent markFailed and markOk calls on one instance from losing each other's changes.
 */
package unified.vpn.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Remembers which partner API URLs failed last, so the URL rotator tries working ones first.
 */
class ReportUrlPrefs {
    private static final String KEY_FAILED = "com.anchorfree.sdk.report_url.FAILED";

    private final KeyValueStorage storage;

    ReportUrlPrefs(KeyValueStorage storage) {
        this.storage = storage;
    }

    synchronized boolean isFailed(String url) {
        return failed().contains(url);
    }

    synchronized void markFailed(String url) {
        List<String> failed = failed();
        if (!failed.contains(url)) {
            failed.add(url);
            save(failed);
        }
    }

    synchronized void markOk(String url) {
        List<String> failed = failed();
        if (failed.remove(url)) {
            save(failed);
        }
    }

    synchronized void clear() {
        storage.edit().remove(KEY_FAILED).apply();
    }

    private List<String> failed() {
        String value = storage.getString(KEY_FAILED, "");
        // An empty stored string means no failures, because splitting it would give a list holding
        // one empty entry.
        return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split("\n")));
    }

    private void save(List<String> failed) {
        storage.edit().putString(KEY_FAILED, String.join("\n", failed)).apply();
    }
}
