package com.elnovio.pl.system.entity.external;

import gw.lang.reflect.IType;

/**
 * How an internal type is named in the external API, as ExternalClassResolver decides it.
 */
public interface ExternalClassName
{
  /**
   * @return false if the type cannot be used in the external API; get then throws, saying why
   */
  boolean isValid();

  /**
   * @return true if the external name belongs to a generated external type
   */
  boolean hasExternalType();

  /**
   * @return the external class name of the type
   */
  String get(IType type);
}
