package unified.vpn.sdk;

import com.google.gson.Gson;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Connection rules of one carrier, kept in KeyValueStorage.
 */
class CarrierCnl implements Cnl {
    private final Gson gson;
    private final KeyValueStorage storage;
    private final String carrierId;
    private final EventBus eventBus;
    private final ExecutorService workExecutor;
    private final Executor callbackExecutor;

    CarrierCnl(Gson gson, KeyValueStorage storage, String carrierId, EventBus eventBus,
               ExecutorService workExecutor, Executor callbackExecutor) {
        this.gson = gson;
        this.storage = storage;
        this.carrierId = carrierId;
        this.eventBus = eventBus;
        this.workExecutor = workExecutor;
        this.callbackExecutor = callbackExecutor;
    }
}
