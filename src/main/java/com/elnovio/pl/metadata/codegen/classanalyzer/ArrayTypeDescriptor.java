/*
 * Describes an array type by its component type alone. Two descriptors are equal exactly when
 * their component types are equal, and a multi-dimensional array is one descriptor wrapping
 * another.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer;

import com.google.common.base.Preconditions;

/**
 * Array type
 */

public class ArrayTypeDescriptor
        implements TypeDescriptor {

    private final TypeDescriptor _componentType;

    public ArrayTypeDescriptor(TypeDescriptor componentType) {
        Preconditions.checkNotNull(componentType);
        _componentType = componentType;
    }

    public TypeDescriptor getComponentType() {
        return _componentType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ArrayTypeDescriptor that = (ArrayTypeDescriptor) o;

        return _componentType.equals(that._componentType);

    }

    @Override
    public int hashCode() {
        return _componentType.hashCode();
    }

    /**
     * Appends brackets to the component's text, so an array of arrays whose innermost component
     * prints as int prints as int[][].
     */
    @Override public String toString() {
        return _componentType + "[]";
    }
}
