/*
 * Stands in for the maker's toolkit (com.anchorfree.toolkit.clz.ClassInflator): makes the class
 * that a ClassSpec names, through the public constructor that takes its args.
 */
package com.anchorfree.toolkit.clz;

import java.lang.reflect.Constructor;

public class ClassInflator {

    private static final ClassInflator INSTANCE = new ClassInflator();

    public static ClassInflator getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T inflateClass(ClassSpec<T> spec) throws ClassInflateException {
        Object[] args = spec.getArgs();
        Throwable failure = null;
        try {
            for (Constructor<?> constructor : Class.forName(spec.getType()).getConstructors()) {
                if (constructor.getParameterCount() == args.length) {
                    try {
                        return (T) constructor.newInstance(args);
                    } catch (IllegalArgumentException e) {
                        // argument types do not fit this constructor, try the next one
                        failure = e;
                    }
                }
            }
        } catch (Throwable e) {
            failure = e;
        }
        throw new ClassInflateException("Cannot inflate " + spec, failure);
    }
}
