package unified.vpn.sdk;

import com.anchorfree.bolts.Continuation;
import com.anchorfree.bolts.Task;
import com.anchorfree.bolts.TaskCompletionSource;
import com.anchorfree.toolkit.utils.ObjectHelper;

interface BoltsExtensions {

    /**
     * Boilerplate Task helper to translate bolt results to our own callback result interface
     *
     * @param callback    to invoke on completion
     * @param <TaskResult> Task result object
     * @return new continuation
     */
    static <TaskResult> Continuation<TaskResult, TaskResult> callbackContinue(final
                                                                              Callback<TaskResult>
                                                                                      callback) {
        // Errors are converted with exceptionFromApi instead of VpnException.cast. A null result
        // reaches failure the same way; what success throws is not caught.
        return task -> {
            if (task.isFaulted()) {
                callback.failure(ExceptionExtensions.exceptionFromApi(task.getError()));
                throw task.getError();
            } else {
                TaskResult result;
                try {
                    result = ObjectHelper.requireNonNull(task.getResult());
                } catch (NullPointerException e) {
                    callback.failure(ExceptionExtensions.exceptionFromApi(e));
                    throw e;
                }
                callback.success(result);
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
    static <TaskResult> Continuation<TaskResult, TaskResult> callbackContinue(final
                                                                              CompletableCallback
                                                                                      callback) {
        // The error is reported but not rethrown, so the returned continuation completes normally
        // with null even when the task faulted.
        return task -> {
            if (task.isFaulted()) {
                callback.error(ExceptionExtensions.exceptionFromApi(task.getError()));
            } else {
                callback.complete();
            }
            return null;
        };
    }

    /**
     * Turns a CompletableCallback into a Task that resolves with null on complete() and faults on
     * error().
     */
    @SuppressWarnings("unused")
    class CompletableCallbackTask implements CompletableCallback {

        final TaskCompletionSource<Void> taskCompletionSource;

        public CompletableCallbackTask() {
            this.taskCompletionSource = new TaskCompletionSource<>();
        }

        public Task<Void> getTask() {
            return taskCompletionSource.getTask();
        }

        @Override
        public void complete() {
            // The source completes once, so only one of complete or error should be called per
            // instance.
            taskCompletionSource.setResult(null);
        }

        @Override
        public void error(VpnException e) {
            taskCompletionSource.setError(e);
        }
    }

    /**
     * Turns a Callback into a Task. A null success value becomes the task result.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    class CallbackTask<T> implements Callback<T> {

        final TaskCompletionSource<T> taskCompletionSource;

        public CallbackTask() {
            this.taskCompletionSource = new TaskCompletionSource<>();
        }

        public Task<T> getTask() {
            return taskCompletionSource.getTask();
        }

        @Override
        public void success(T result) {
            taskCompletionSource.setResult(result);
        }

        @Override
        public void failure(VpnException e) {
            taskCompletionSource.setError(e);
        }
    }

}
