/*
 * Registers a ContentObserver on the VpnConfigProvider URI so that each change notified for it
 * runs the caller's callback.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.database.ContentObserver;

/**
 * Runs a callback whenever VpnConfigProvider announces that its config changed.
 */
class ConfigControllerChangeListener {

    private final Context context;

    ConfigControllerChangeListener(Context context) {
        this.context = context;
    }

    public void listen(Runnable onChange) {
        // false means only notifications for this exact URI fire, not for URIs below it; each call
        // to listen adds another observer.
        context.getContentResolver().registerContentObserver(
                VpnConfigProvider.getContentProviderUri(context), false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        onChange.run();
                    }
                });
    }
}
