/*
 * Describes a parsed class by its language, name, base class, interfaces, type parameters,
 * methods, property methods and property fields, along with the inherited documentation and
 * annotations.
 */
package com.elnovio.pl.classanalyzer.api;

import java.util.Collection;
import java.util.List;

public interface ClassDescriptor extends AnnotatedElementDescriptor {

  Language getLanguage();

  String getName();

  TypeDescriptor getBaseClass();

  List<TypeDescriptor> getInterfaces();

  List<TypeParameterDescriptor> getTypeParameters();

  Collection<MethodDescriptor> getMethods();

  Collection<PropertyMethodDescriptor> getPropertyMethods();

  Collection<PropertyFieldDescriptor> getPropertyFields();

}
