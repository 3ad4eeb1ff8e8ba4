/*
 * Stands in for the maker's task library (com.anchorfree.bolts.CancellationToken): hands on to the
 * served bolts.CancellationToken.
 */
package com.anchorfree.bolts;

public class CancellationToken {

    final bolts.CancellationToken delegate;

    CancellationToken(bolts.CancellationToken delegate) {
        this.delegate = delegate;
    }

    public boolean isCancellationRequested() {
        return delegate.isCancellationRequested();
    }

    /**
     * The action runs once the token is cancelled, at once if it already is.
     */
    public void register(Runnable action) {
        delegate.register(action);
    }
}
