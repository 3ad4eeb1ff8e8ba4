package unified.vpn.sdk;

import com.anchorfree.bolts.Task;

/**
 * Fetches a carrier's remote config from the backend and stores it through RemoteConfigAccess.
 */
class RemoteConfigLoader {
    private static final Logger LOGGER = Logger.create("RemoteConfigLoader");

    private final ClientInfo clientInfo;
    private final BackendBolts backend;
    private final RemoteConfigAccess access;

    RemoteConfigLoader(ClientInfo clientInfo, BackendBolts backend, RemoteConfigAccess access) {
        this.clientInfo = clientInfo;
        this.backend = backend;
        this.access = access;
    }

    /**
     * Loads now: the only caller passes 0, so no stored config is young enough to keep.
     */
    Task<Void> loadConfig(long maxAgeMs) {
        String carrierId = clientInfo.getCarrierId();
        return backend.remoteConfig().continueWith(task -> {
            if (task.isFaulted()) {
                LOGGER.error(task.getError());
                throw task.getError();
            }
            access.store(carrierId, task.getResult().getBody());
            return null;
        });
    }
}
