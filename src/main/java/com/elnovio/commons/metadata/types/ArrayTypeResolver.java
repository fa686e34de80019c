package com.elnovio.commons.metadata.types;

import gw.lang.reflect.IType;

/**
 * Resolves type names that may stand for arrays, written with trailing "[]" pairs.
 */
public class ArrayTypeResolver {
  private ArrayTypeResolver() {
  }

  /**
   * The name without its "[]" pairs goes to the resolver, and each pair adds one array level, e.g.
   * "ClaimVersionList[]" gives the array type of ClaimVersionList. Null when the resolver has no
   * type of that name.
   */
  public static IType getPossibleArrayClass(String name, ITypeResolver resolver) {
    String componentName = name;
    int dimensions = 0;
    while (componentName.endsWith("[]")) {
      componentName = componentName.substring(0, componentName.length() - 2);
      dimensions++;
    }
    IType type = resolver.getSimpleTypeByName(componentName);
    for (int i = 0; type != null && i < dimensions; i++) {
      type = type.getArrayType();
    }
    return type;
  }
}
