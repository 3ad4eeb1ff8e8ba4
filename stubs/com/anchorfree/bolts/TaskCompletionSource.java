/*
 * Stands in for the maker's task library (com.anchorfree.bolts.TaskCompletionSource): hands on to
 * the served bolts.TaskCompletionSource.
 */
package com.anchorfree.bolts;

public class TaskCompletionSource<T> {

    private final bolts.TaskCompletionSource<T> delegate = new bolts.TaskCompletionSource<>();
    private final Task<T> task = new Task<>(delegate.getTask());

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        delegate.setResult(result);
    }

    public void setError(Exception error) {
        delegate.setError(error);
    }

    public boolean trySetResult(T result) {
        return delegate.trySetResult(result);
    }

    public boolean trySetError(Exception error) {
        return delegate.trySetError(error);
    }

    public boolean trySetCancelled() {
        return delegate.trySetCancelled();
    }
}
