/*
 * Describes a generic type applied to type arguments, such as a raw List with the argument String.
 * The raw type must be non-null and at least one argument is required. The arguments are copied
 * into an immutable list, so their order counts in equality and hashing.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

/**
 * Parametrized type
 */

public class ParametrizedTypeDescriptor implements TypeDescriptor {
    private final ImmutableList<TypeDescriptor> _typeArguments;
    private final TypeDescriptor _rawType;

    public ParametrizedTypeDescriptor(TypeDescriptor rawType, Iterable<? extends TypeDescriptor> typeArguments) {
        Preconditions.checkNotNull(rawType);
        // An empty argument iterable throws IllegalArgumentException here, so a parameterised
        // descriptor always holds at least one argument.
        Preconditions.checkArgument(!Iterables.isEmpty(typeArguments), "Parametrized type must have at least one type argument");
        _rawType = rawType;
        _typeArguments = ImmutableList.copyOf(typeArguments);
    }

    public TypeDescriptor getRawType() {
        return _rawType;
    }

    public List<TypeDescriptor> getTypeArguments() {
        return _typeArguments;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ParametrizedTypeDescriptor that = (ParametrizedTypeDescriptor) o;

        return _rawType.equals(that._rawType) && _typeArguments.equals(that._typeArguments);

    }

    @Override
    public int hashCode() {
        int result = _typeArguments.hashCode();
        result = 31 * result + _rawType.hashCode();
        return result;
    }

    /**
     * Renders the raw type's text followed by the comma-joined arguments in angle brackets, giving
     * Map<K,V> when the parts print as Map, K and V.
     */
    @Override public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(_rawType).append('<');
        Joiner.on(',').appendTo(buf, _typeArguments);
        buf.append('>');
        return buf.toString();
    }
}
