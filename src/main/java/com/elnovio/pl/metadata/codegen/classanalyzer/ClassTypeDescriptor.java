/*
 * Describes a class type by its fully qualified name. The name must not be null and is the whole
 * identity, so two descriptors are equal, hash alike and print alike exactly when their names
 * match.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer;

import com.google.common.base.Preconditions;

/**
 * Class type named by its fully qualified name
 */

public class ClassTypeDescriptor
        implements TypeDescriptor {

    private final String _className;

    public ClassTypeDescriptor(String className) {
        Preconditions.checkNotNull(className);
        _className = className;
    }

    public String getClassName() {
        return _className;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because getClass is compared, a subclass instance is never equal to a plain
        // ClassTypeDescriptor with the same name.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ClassTypeDescriptor that = (ClassTypeDescriptor) o;

        return _className.equals(that._className);

    }

    @Override
    public int hashCode() {
        return _className.hashCode();
    }

    @Override public String toString() {
        return _className;
    }
}
