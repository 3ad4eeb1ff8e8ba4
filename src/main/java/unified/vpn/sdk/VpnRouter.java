package unified.vpn.sdk;

import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

/**
 * Lets a socket go around the tunnel, as VpnService.protect does.
 */
public interface VpnRouter {

    boolean bypassSocket(int socket);

    boolean bypassSocket(@NonNull ParcelFileDescriptor socket);
}
