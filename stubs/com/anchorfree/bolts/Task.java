/*
 * Stands in for the maker's task library (com.anchorfree.bolts.Task): a thin wrapper that hands
 * every call on to the served bolts.Task.
 */
package com.anchorfree.bolts;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class Task<TResult> {

    public static final Executor BACKGROUND_EXECUTOR = bolts.Task.BACKGROUND_EXECUTOR;

    final bolts.Task<TResult> delegate;

    Task(bolts.Task<TResult> delegate) {
        this.delegate = delegate;
    }

    public static <T> Task<T> call(Callable<T> callable) {
        return new Task<>(bolts.Task.call(callable));
    }

    public static <T> Task<T> call(Callable<T> callable, Executor executor) {
        return new Task<>(bolts.Task.call(callable, executor));
    }

    public static <T> Task<T> call(Callable<T> callable, Executor executor, CancellationToken token) {
        return new Task<>(bolts.Task.call(callable, executor, token.delegate));
    }

    public static <T> Task<T> callInBackground(Callable<T> callable) {
        return new Task<>(bolts.Task.callInBackground(callable));
    }

    public static <T> Task<T> forResult(T value) {
        return new Task<>(bolts.Task.forResult(value));
    }

    public static <T> Task<T> forError(Exception error) {
        return new Task<>(bolts.Task.forError(error));
    }

    public <R> Task<R> continueWith(Continuation<TResult, R> continuation) {
        return new Task<>(delegate.continueWith(t -> continuation.then(this)));
    }

    public <R> Task<R> continueWith(Continuation<TResult, R> continuation, Executor executor) {
        return new Task<>(delegate.continueWith(t -> continuation.then(this), executor));
    }

    public <R> Task<R> continueWithTask(Continuation<TResult, Task<R>> continuation) {
        return new Task<>(delegate.continueWithTask(t -> {
            Task<R> next = continuation.then(this);
            return next == null ? null : next.delegate;
        }));
    }

    public TResult getResult() {
        return delegate.getResult();
    }

    public Exception getError() {
        return delegate.getError();
    }

    public boolean isFaulted() {
        return delegate.isFaulted();
    }

    public void waitForCompletion() throws InterruptedException {
        delegate.waitForCompletion();
    }
}
