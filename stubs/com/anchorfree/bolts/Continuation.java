/*
 * Stands in for the maker's task library (com.anchorfree.bolts.Continuation): the step run when a
 * Task finishes, as in the served bolts.Continuation.
 */
package com.anchorfree.bolts;

public interface Continuation<TTaskResult, TContinuationResult> {
    TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
