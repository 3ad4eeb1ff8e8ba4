/*
 * Stands in for the maker's task library (com.anchorfree.bolts.CancellationTokenSource): hands on
 * to the served bolts.CancellationTokenSource.
 */
package com.anchorfree.bolts;

public class CancellationTokenSource {

    private final bolts.CancellationTokenSource delegate = new bolts.CancellationTokenSource();

    public CancellationToken getToken() {
        return new CancellationToken(delegate.getToken());
    }

    public void cancel() {
        delegate.cancel();
    }
}
