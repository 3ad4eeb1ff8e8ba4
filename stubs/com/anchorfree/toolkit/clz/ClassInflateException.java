/*
 * Stands in for the maker's toolkit (com.anchorfree.toolkit.clz.ClassInflateException): a class
 * named by a ClassSpec could not be made.
 */
package com.anchorfree.toolkit.clz;

public class ClassInflateException extends Exception {

    public ClassInflateException(String message, Throwable cause) {
        super(message, cause);
    }
}
