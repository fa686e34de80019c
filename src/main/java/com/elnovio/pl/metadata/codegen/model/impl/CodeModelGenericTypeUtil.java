/*
 * Reads a class's type parameters from its descriptor to decide whether generic handling applies
 * and to build a type-variable substitution map for one of its methods. Classes with more than one
 * type parameter are rejected with an exception by the availability check. The substitution map is
 * empty unless the class has exactly one type parameter.
 */
package com.elnovio.pl.metadata.codegen.model.impl;

import com.google.common.collect.Maps;
import com.elnovio.pl.metadata.codegen.classanalyzer.ClassDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.MethodDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.TypeParameterDescriptor;
import com.elnovio.pl.metadata.codegen.classanalyzer.UnsupportedGenericTypeException;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CodeModelGenericTypeUtil {
  /**
   * Determines if generic type information is available for a class
   *
   * @param className class name
   * @param cd class to reflect over
   * @return true if generic type is available, else false
   */
  public static boolean isSupportedGenericTypeAvailable(final String className, final ClassDescriptor cd) {
    final List<TypeParameterDescriptor> typeParameters = cd.getTypeParameters();
    //
    // ensure generic type exists on class; else, nothing to do
    //
    if (typeParameters.size() == 0) {
      return false;
    }

    //
    // currently, multi generic type classes not supported
    //
    if (typeParameters.size() > 1) {
      // The exception carries the class name passed in, not a name read from the descriptor.
      throw new UnsupportedGenericTypeException(className);
    }

    return true;
  }

  public static Map<String, String> getClassTypeParameterSubstitution(final ClassDescriptor cd,
                                                                      final MethodDescriptor md,
                                                                      String substituteName) {
    final String classTypeParameterName = getSingleTypeParameter(cd);
    // A method type parameter with the same name shadows the class's, so substituting it would
    // rewrite the method's own variable. In that case nothing is substituted. Example: for class
    // Box<T> and substituteName "Foo", method get() gives {T=Foo}, while method <T> T of() gives
    // an empty map.
    if (classTypeParameterName != null &&
        !hasTypeParameter(md, classTypeParameterName)) {
      final Map<String, String> mdTypeVarSubstitution = Maps.newHashMap();
      mdTypeVarSubstitution.put(classTypeParameterName, substituteName);
      return mdTypeVarSubstitution;
    }
    // The empty result is an immutable map, whereas the non-empty result is a new mutable HashMap.
    return Collections.emptyMap();
  }

  private static String getSingleTypeParameter(final ClassDescriptor cd) {
    final List<TypeParameterDescriptor> typeParameters = cd.getTypeParameters();
    if (typeParameters.size() == 1) {
      return typeParameters.get(0).getName();
    }
    return null;
  }

  private static boolean hasTypeParameter(final MethodDescriptor md,
                                          final String typeParameterName) {
    for (TypeParameterDescriptor typeParameter : md.getTypeParameters()) {
      String methodTypeParameterName = typeParameter.getName();
      if (methodTypeParameterName.equals(typeParameterName)) {
        return true;
      }
    }
    return false;
  }
}
