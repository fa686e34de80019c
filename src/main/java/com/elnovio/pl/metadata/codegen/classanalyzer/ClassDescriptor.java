/*
 * Holds an immutable snapshot of a class's methods, implemented interfaces, annotation types and
 * type parameters, with value equality over all four and a Java-like text form. No class name or
 * superclass is stored. The constructor copies each iterable into a Guava immutable collection, so
 * later changes to the caller's collections do not show here, and null elements are rejected with
 * NullPointerException.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/**
 * A description of JAVA class metadata
 */

public class ClassDescriptor {

    private final ImmutableList<TypeParameterDescriptor> _typeParameters;
    /**
     * A set rather than a list, so duplicate annotations collapse and their order does not affect
     * equals. Interfaces, methods and type parameters compare in order.
     */
    private final ImmutableSet<TypeDescriptor> _annotationTypes;
    private final ImmutableList<TypeDescriptor> _interfaces;
    private final ImmutableList<MethodDescriptor> _methods;

    public ClassDescriptor(Iterable<? extends MethodDescriptor> methods,
                           Iterable<? extends TypeDescriptor> interfaces,
                           Iterable<? extends TypeDescriptor> annotationTypes,
                           Iterable<? extends TypeParameterDescriptor> typeParameters) {
        _annotationTypes = ImmutableSet.copyOf(annotationTypes);
        _typeParameters = ImmutableList.copyOf(typeParameters);
        _interfaces = ImmutableList.copyOf(interfaces);
        _methods = ImmutableList.copyOf(methods);
    }

    public List<TypeDescriptor> getInterfaces() {
        return _interfaces;
    }

    public List<TypeParameterDescriptor> getTypeParameters() {
        return _typeParameters;
    }

    public List<MethodDescriptor> getMethods() {
        return _methods;
    }

    public Set<TypeDescriptor> getAnnotationTypes() {
        return _annotationTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ClassDescriptor that = (ClassDescriptor) o;

        if (!_annotationTypes.equals(that._annotationTypes)) {
            return false;
        }
        if (!_typeParameters.equals(that._typeParameters)) {
            return false;
        }
        if (!_interfaces.equals(that._interfaces)) {
            return false;
        }
        if (!_methods.equals(that._methods)) {
            return false;
        }

        return true;
    }

    /**
     * Combines the same four fields that equals compares, so equal descriptors hash alike.
     */
    @Override
    public int hashCode() {
        int result = _annotationTypes.hashCode();
        result = 31 * result + _interfaces.hashCode();
        result = 31 * result + _typeParameters.hashCode();
        result = 31 * result + _methods.hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        for (TypeDescriptor annotation : _annotationTypes) {
            buf.append("@").append(annotation).append(" ");
        }
        buf.append("class");
        if (!_typeParameters.isEmpty()) {
            buf.append('<');
            Joiner.on(',').appendTo(buf, _typeParameters);
            buf.append('>');
        }
        if (!_interfaces.isEmpty()) {
            buf.append(" implements ");
            Joiner.on(',').appendTo(buf, _interfaces);
        }
        buf.append("\n{\n");
        for (MethodDescriptor method : _methods) {
            buf.append(method).append("\n");
        }
        buf.append("}");
        return buf.toString();
    }
}
