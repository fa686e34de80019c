package com.elnovio.commons.metadata.types;

import gw.lang.reflect.IType;

/**
 * Finds a type by a plain (non-array) name, or gives null when it has none of that name.
 */
public interface ITypeResolver {
  IType getSimpleTypeByName(String className);
}
