/*
 * Describes a method by its name, return type, type parameters, ordered parameters and exception
 * types, plus inherited documentation and annotations.
 */
package com.elnovio.pl.classanalyzer.api;

import java.util.Collection;
import java.util.List;

public interface MethodDescriptor extends AnnotatedElementDescriptor {

  String getName();

  TypeDescriptor getReturnType();

  List<TypeParameterDescriptor> getTypeParameters();

  List<ParameterDescriptor> getParameters();

  Collection<TypeDescriptor> getExceptionTypes();

}
