package com.elnovio.pl.system.entity.external;

import gw.lang.reflect.IType;

/**
 * Maps between internal Gosu types and external API classes.
 */
public interface ExternalClassIdentifier {

  /**
   * Returns the external class corresponding to the given internal type.
   * @param entityType Internal type to map to an external class.
   * @return the external <code>Class</code>,
   *         or <code>null</code> if no external class is configured for the given internal type.
   */
  Class<?> getExternalClass(IType entityType);

  /**
   * Returns the internal type corresponding to the given external class.
   * @param entityClass External API class.
   * @return Internal type for the given class.
   */
  IType getInternalType(Class<?> entityClass);

  /**
   * Returns the external class name mapped to the given internal type name, or null if none is.
   */
  String getExternalName(String typeName);
}
