/*
 * Accumulates the parts of a ClassDescriptor through chained with-calls and passes the lists to
 * its constructor on build. Because that constructor copies them, build may be called more than
 * once, and each result is unaffected by later additions. Any null added makes build throw.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer;

import java.util.ArrayList;

/**
 * Builder class for descriptors
 */

public class ClassDescriptorBuilder {

    private final ArrayList<TypeParameterDescriptor> _typeParameters;
    private final ArrayList<MethodDescriptor> _methods;
    private final ArrayList<TypeDescriptor> _interfaces;
    private final ArrayList<TypeDescriptor> _annotationTypes;

    public ClassDescriptorBuilder() {
        _typeParameters = new ArrayList<TypeParameterDescriptor>();
        _methods = new ArrayList<MethodDescriptor>();
        _interfaces = new ArrayList<TypeDescriptor>();
        _annotationTypes = new ArrayList<TypeDescriptor>();
    }

    public ClassDescriptorBuilder withTypeParameter(TypeParameterDescriptor typeParameter) {
        _typeParameters.add(typeParameter);
        return this;
    }

    public ClassDescriptorBuilder withMethod(MethodDescriptor method) {
        _methods.add(method);
        return this;
    }

    public ClassDescriptorBuilder withInterface(TypeDescriptor _interface) {
        _interfaces.add(_interface);
        return this;
    }

    public ClassDescriptorBuilder withAnnotationType(TypeDescriptor annotationType) {
        _annotationTypes.add(annotationType);
        return this;
    }

    /**
     * The argument order is methods, interfaces, annotation types, type parameters, which matches
     * the constructor's parameters rather than the field order here.
     */
    public ClassDescriptor build() {
        return new ClassDescriptor(_methods, _interfaces, _annotationTypes, _typeParameters);
    }

}
