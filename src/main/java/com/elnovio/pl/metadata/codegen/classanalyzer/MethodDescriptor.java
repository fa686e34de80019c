/*
 * Holds an immutable description of a method signature: name, type parameters, return type,
 * parameter types, annotation types and thrown exception types. The constructor rejects a null
 * name or return type and copies the rest into Guava immutable collections, which also reject null
 * elements. Value equality covers every field, and toString renders a Java-like signature.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/**
 * A description of JAVA method metadata
 */

public class MethodDescriptor {

    private final String _name;
    private final TypeDescriptor _returnType;

    private final ImmutableList<TypeParameterDescriptor> _typeParameters;
    private final ImmutableList<TypeDescriptor> _parameterTypes;
    /**
     * Annotations and exceptions are sets, so duplicates collapse and their order does not affect
     * equality. Type parameters and parameter types are ordered lists, so foo(A,B) and foo(B,A)
     * differ.
     */
    private final ImmutableSet<TypeDescriptor> _annotationTypes;
    private final ImmutableSet<TypeDescriptor> _exceptionTypes;

    public MethodDescriptor(String name,
                            Iterable<? extends TypeParameterDescriptor> typeParams,
                            TypeDescriptor returnType,
                            Iterable<? extends TypeDescriptor> parameterTypes,
                            Iterable<? extends TypeDescriptor> annotationTypes,
                            Iterable<? extends TypeDescriptor> exceptionTypes) {
        _name = Preconditions.checkNotNull(name);
        // A return type is mandatory, and there is no default when none is given.
        _returnType = Preconditions.checkNotNull(returnType);
        _typeParameters = ImmutableList.copyOf(typeParams);
        _parameterTypes = ImmutableList.copyOf(parameterTypes);
        _annotationTypes = ImmutableSet.copyOf(annotationTypes);
        _exceptionTypes = ImmutableSet.copyOf(exceptionTypes);
    }

    public String getName() {
        return _name;
    }

    public List<TypeParameterDescriptor> getTypeParameters() {
        return _typeParameters;
    }

    public List<TypeDescriptor> getParameterTypes() {
        return _parameterTypes;
    }

    public TypeDescriptor getReturnType() {
        return _returnType;
    }

    public Set<TypeDescriptor> getAnnotationTypes() {
        return _annotationTypes;
    }

    public Set<TypeDescriptor> getExceptionTypes() {
        return _exceptionTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MethodDescriptor that = (MethodDescriptor) o;

        // Every field must match, so two overloads with the same name differ through their
        // parameter lists.
        return _name.equals(that._name)
                && _typeParameters.equals(that._typeParameters)
                && _parameterTypes.equals(that._parameterTypes)
                && _returnType.equals(that._returnType)
                && _annotationTypes.equals(that._annotationTypes)
                && _exceptionTypes.equals(that._exceptionTypes);

    }

    /**
     * Uses the same six fields as equals, folded together with the usual multiply-by-31 step.
     */
    @Override
    public int hashCode() {
        int result = _name.hashCode();
        result = 31 * result + _typeParameters.hashCode();
        result = 31 * result + _returnType.hashCode();
        result = 31 * result + _parameterTypes.hashCode();
        result = 31 * result + _annotationTypes.hashCode();
        result = 31 * result + _exceptionTypes.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // For example, annotation A, type parameter T, return type R, name get, parameters P and
        // Q, and exception E give @A <T> R get(P,Q) throws E. The commas carry no spaces, and an
        // empty parameter list still prints ().
        StringBuilder buf = new StringBuilder();
        for (TypeDescriptor annotationType : _annotationTypes) {
            buf.append("@").append(annotationType).append(" ");
        }
        if (!_typeParameters.isEmpty()) {
            buf.append("<");
            Joiner.on(',').appendTo(buf, _typeParameters);
            buf.append(">");
            buf.append(" ");
        }
        buf.append(_returnType).append(" ");
        buf.append(_name);
        buf.append("(");
        Joiner.on(',').appendTo(buf, _parameterTypes);
        buf.append(")");
        if (!_exceptionTypes.isEmpty()) {
            buf.append(" throws ");
            Joiner.on(',').appendTo(buf, _exceptionTypes);
        }
        return buf.toString();
    }
}
