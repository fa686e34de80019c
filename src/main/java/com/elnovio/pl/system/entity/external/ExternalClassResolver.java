/*
 * Contract for mapping internal types to external class names and back.
 */
package com.elnovio.pl.system.entity.external;

import gw.lang.reflect.IType;

public interface ExternalClassResolver
{
  ExternalClassName getExternalClassName(IType type);

  String getInternalTypeName(Class<?> clazz);

  String getExternalName(String typeName);
}
