/*
 * Gathers a method signature piece by piece and turns it into a MethodDescriptor on build. Name
 * and return type must be set before build, since the descriptor constructor throws
 * NullPointerException when either is missing. The lists may stay empty.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builder for method descriptor
 */

public class MethodDescriptorBuilder {
    private String _name;
    private final ArrayList<TypeParameterDescriptor> _typeParameters;
    private TypeDescriptor _returnType;
    private final ArrayList<TypeDescriptor> _parameterTypes;
    private final ArrayList<TypeDescriptor> _annotationTypes;
    private final ArrayList<TypeDescriptor> _exceptionTypes;

    public MethodDescriptorBuilder() {
        _typeParameters = Lists.newArrayList();
        _parameterTypes = Lists.newArrayList();
        _annotationTypes = Lists.newArrayList();
        _exceptionTypes = Lists.newArrayList();
    }

    public MethodDescriptorBuilder withName(String name) {
        _name = name;
        return this;
    }

    /**
     * Returns nothing, so this call cannot sit inside a chain of the other with-methods.
     */
    public void withTypeParameter(TypeParameterDescriptor typeParam) {
        _typeParameters.add(typeParam);
    }

    public MethodDescriptorBuilder withReturnType(TypeDescriptor returnType) {
        _returnType = returnType;
        return this;
    }

    public MethodDescriptorBuilder withParameterType(TypeDescriptor parameterType) {
        _parameterTypes.add(parameterType);
        return this;
    }

    public MethodDescriptorBuilder withAnnotationType(TypeDescriptor annotationType) {
        _annotationTypes.add(annotationType);
        return this;
    }

    public MethodDescriptorBuilder withExceptionType(TypeDescriptor exceptionType) {
        _exceptionTypes.add(exceptionType);
        return this;
    }

    /**
     * Hands out the builder's own list, so entries added or removed through it are included in the
     * next build.
     */
    public Collection<TypeDescriptor> getExceptionTypes() {
        return _exceptionTypes;
    }

    public MethodDescriptor build() {
        return new MethodDescriptor(_name, _typeParameters, _returnType, _parameterTypes, _annotationTypes, _exceptionTypes);
    }
}
