package unified.vpn.sdk;

import androidx.annotation.NonNull;

/**
 * Completion of an asynchronous SDK call that has no result.
 */
public interface CompletableCallback {

    /**
     * Ignores both outcomes.
     */
    CompletableCallback EMPTY = new CompletableCallback() {
        @Override
        public void complete() {
        }

        @Override
        public void error(@NonNull VpnException e) {
        }
    };

    void complete();

    void error(@NonNull VpnException e);
}
