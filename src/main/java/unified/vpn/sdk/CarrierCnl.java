package unified.vpn.sdk;

import com.google.gson.Gson;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Connection rules service of one carrier; Cnl offers no calls, so nothing is kept here.
 */
class CarrierCnl implements Cnl {

    CarrierCnl(Gson gson, KeyValueStorage storage, String carrierId, EventBus eventBus,
               ExecutorService workExecutor, Executor callbackExecutor) {
    }
}
