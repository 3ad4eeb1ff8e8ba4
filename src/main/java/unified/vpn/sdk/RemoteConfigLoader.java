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
     * Loads unless the stored config is younger than maxAgeMs (0: always load).
     */
    Task<Void> loadConfig(long maxAgeMs) {
        String carrierId = clientInfo.getCarrierId();
        if (maxAgeMs > 0 && System.currentTimeMillis() - access.loadedAt(carrierId) < maxAgeMs) {
            return Task.forResult(null);
        }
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
