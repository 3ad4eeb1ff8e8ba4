/*
 * Stands in for the maker's toolkit helper (com.anchorfree.toolkit.utils.ObjectHelper): null
 * checks and null-safe equality.
 */
package com.anchorfree.toolkit.utils;

import java.util.Objects;

public final class ObjectHelper {

    private ObjectHelper() {
    }

    public static <T> T requireNonNull(T value) {
        return Objects.requireNonNull(value);
    }

    public static <T> T requireNonNull(T value, String message) {
        return Objects.requireNonNull(value, message);
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
