package unified.vpn.sdk;

import com.anchorfree.bolts.Continuation;
import com.anchorfree.toolkit.utils.ObjectHelper;

class BoltsCallbacks {

    /**
     * Boilerplate Task helper to translate bolt results to our own callback result interface
     *
     * @param callback    to invoke on completion
     * @param <TaskResult> Task result object
     * @return new continuation
     */
    public static <TaskResult> Continuation<TaskResult, TaskResult> callbackContinue(final Callback<TaskResult>
                                                                                                            callback) {
        // A fault is rethrown inside the try so one catch reports it to failure. A null result
        // fails requireNonNull and is reported the same way.
        return task -> {
            try {
                if (task.isFaulted()) {
                    throw task.getError();
                } else {
                    callback.success(ObjectHelper.requireNonNull(task.getResult()));
                }
            } catch (Throwable obtainException) {
                callback.failure(VpnException.cast(obtainException));
                // Rethrowing keeps the continuation's task faulted, so later continuations see the
                // original error rather than a result.
                throw obtainException;
            }
            return task.getResult();
        };
    }

    /**
     * Boilerplate Task helper to translate bolt results to our own callback result interface
     *
     * @param callback    to invoke on completion
     * @param <TaskResult> Task result object
     * @return new continuation
     */
    public static <TaskResult> Continuation<TaskResult, TaskResult> callbackContinue(final CompletableCallback
                                                                                                            callback) {
        // There is no try here, so an exception thrown by complete() reaches the task without
        // error() being called.
        return task -> {
            if (task.isFaulted()) {
                callback.error(VpnException.cast(task.getError()));
                throw task.getError();
            } else {
                callback.complete();
            }
            // The task's result is dropped. Callers always get null, even when the task succeeded.
            return null;
        };
    }

    /**
     * Boilerplate Task helper to translate bolt results to our own callback result interface
     * Unlike "callbackContinue" task result can be a null
     *
     * @param callback    to invoke on completion
     * @param <TaskResult> Task result object
     * @return new continuation
     */
    public static <TaskResult> Continuation<TaskResult, TaskResult> callbackContinueNull(final Callback<TaskResult>
                                                                                                                callback) {
        // The result is passed to success unchecked, so a null result counts as success.
        return task -> {
            try {
                if (task.isFaulted()) {
                    throw task.getError();
                } else {
                    callback.success(task.getResult());
                }
            } catch (Throwable obtainException) {
                callback.failure(VpnException.cast(obtainException));
                throw obtainException;
            }
            return task.getResult();
        };
    }
}
