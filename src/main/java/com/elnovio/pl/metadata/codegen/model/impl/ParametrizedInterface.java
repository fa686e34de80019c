package com.elnovio.pl.metadata.codegen.model.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.elnovio.codegen.types.CGType;
import com.elnovio.pl.classanalyzer.api.ClassDescriptor;
import com.elnovio.pl.metadata.codegen.metadata.ImplementedInterface;

import java.util.Map;
import java.util.Optional;

/**
 * A parametrized interface supported by a class, along with its type
 * arguments and the declaration that implemented it.
 */
class ParametrizedInterface {
    private final ClassDescriptor _classDescriptor;
    private final ImmutableMap<String, CGType> _typeArguments;
    /**
     * Not part of equals or hashCode. Two instances with the same interface and type arguments are
     * equal even if they come from different declarations.
     */
    private final Optional<ImplementedInterface> _implementedInterface;

    /**
     * Private constructor. Use {@link #newInstance} to create an instance.
     */
    private ParametrizedInterface(ClassDescriptor classDescriptor, ImmutableMap<String, CGType> typeArguments, Optional<ImplementedInterface> implementedInterface) {
        _implementedInterface = implementedInterface;
        // A null descriptor or type-argument map fails here at construction with
        // NullPointerException.
        _classDescriptor = Preconditions.checkNotNull(classDescriptor);
        _typeArguments = Preconditions.checkNotNull(typeArguments);
    }

    /**
     * Creates a new parameterized interface.
     *
     * @param classDescriptor     The interface class descriptor.
     * @param typeArguments       The map of type arguments (e.g. "T" to "gw.list.Query&lt;CC&gt;").
     * @param implementedInterface The location that used the interface.
     * @return The new parameterized interface.
     */
    static ParametrizedInterface newInstance(ClassDescriptor classDescriptor, Map<String, CGType> typeArguments, Optional<ImplementedInterface> implementedInterface) {
        // The caller's map is copied, so later changes to it do not affect this instance.
        // ImmutableMap.copyOf rejects null keys and values.
        return new ParametrizedInterface(classDescriptor, ImmutableMap.copyOf(typeArguments), implementedInterface);
    }

    /**
     * @return The name of the interface.
     */
    String getName() {
        return _classDescriptor.getName();
    }

    /**
     * @return The class descriptor for the interface.
     */
    ClassDescriptor getClassDescriptor() {
        return _classDescriptor;
    }

    /**
     * @return The type arguments for the interface.
     */
    Map<String, CGType> getTypeArguments() {
        return _typeArguments;
    }

    /**
     * @return The location that used the interface.
     */
    Optional<ImplementedInterface> getImplementedInterface() {
        return _implementedInterface;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ParametrizedInterface that = (ParametrizedInterface) o;

        if (!_classDescriptor.equals(that._classDescriptor)) {
            return false;
        }
        // Uses map equality, so entry order does not matter, only the keys and their CGType
        // values.
        if (!_typeArguments.equals(that._typeArguments)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = _classDescriptor.hashCode();
        result = 31 * result + _typeArguments.hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(_classDescriptor.getName());
        // The type arguments are printed only when present. A non-generic interface shows just its
        // name.
        if (!_typeArguments.isEmpty()) {
            buf.append(' ').append(_typeArguments);
        }
        return buf.toString();
    }
}
