/*
 * Stands in for the maker's toolkit (com.anchorfree.toolkit.clz.ClassSpec): names a class to make
 * ("type") and the optional arguments of its constructor ("args"). Gson-serialisable.
 */
package com.anchorfree.toolkit.clz;

import java.util.Arrays;
import java.util.Objects;

public class ClassSpec<T> {

    private final String type;
    private final Object[] args;

    public ClassSpec(String type, Object... args) {
        this.type = type;
        this.args = args;
    }

    public String getType() {
        return type;
    }

    public Object[] getArgs() {
        return args == null ? new Object[0] : args;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClassSpec)) {
            return false;
        }
        ClassSpec<?> that = (ClassSpec<?>) o;
        return Objects.equals(type, that.type) && Arrays.equals(getArgs(), that.getArgs());
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(type) + Arrays.hashCode(getArgs());
    }

    @Override
    public String toString() {
        return "ClassSpec{type='" + type + "', args=" + Arrays.toString(getArgs()) + '}';
    }
}
