package unified.vpn.sdk;

import java.io.FileDescriptor;

/**
 * Socket helpers for the tunnel.
 */
class SocketHelper {

    /**
     * The descriptor that SocketProtector binds to a network.
     */
    static class FileDescriptorHolder {
        static final FileDescriptor FILE_DESCRIPTOR = new FileDescriptor();
    }
}
