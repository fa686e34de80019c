/*
 * Describes a type variable by its declared name, which must not be null. Equality, hashing and
 * toString depend only on that name, so a type variable declared as T equals any other descriptor
 * for T.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer;

import com.google.common.base.Preconditions;

/**
 * Type variable named as declared
 */

public class TypeVarDescriptor
        implements TypeDescriptor {

    private final String _name;

    public TypeVarDescriptor(String name) {
        Preconditions.checkNotNull(name);
        _name = name;
    }

    public String getName() {
        return _name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because exact classes are compared, a TypeVarDescriptor is never equal to a
        // ClassTypeDescriptor, even when both hold the same string.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TypeVarDescriptor that = (TypeVarDescriptor) o;

        return _name.equals(that._name);

    }

    @Override
    public int hashCode() {
        return _name.hashCode();
    }

    @Override public String toString() {
        return _name;
    }
}
