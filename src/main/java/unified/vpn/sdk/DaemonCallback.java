package unified.vpn.sdk;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Reply channel of a message sent to the VPN daemon (AIDL-style; the daemon runs in-process here).
 */
public interface DaemonCallback {

    void onComplete(Bundle data) throws RemoteException;

    abstract class Stub implements DaemonCallback {

        public Stub() {
        }
    }
}
