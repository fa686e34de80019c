/*
 * Commons-lang enum base: the lowercased value becomes the code, toString returns the display
 * name, and the ordinal is fixed at construction.
 */
package com.elnovio.commons.util;

import gw.lang.reflect.IEnumConstant;

import org.apache.commons.lang.enums.EnumUtils;

public abstract class AbstractEnumConstant extends org.apache.commons.lang.enums.Enum implements IEnumConstant
{
  private String _strDisplayName;
  private int _iIndex;

  protected AbstractEnumConstant( final String strValue, final String strDisplayName )
  {
    super( strValue.toLowerCase() );
    _strDisplayName = strDisplayName;
    // Enum's constructor has already registered this constant, so the third constant created gets
    // ordinal 2.
    _iIndex = EnumUtils.getEnumList( getClass() ).size() - 1;
  }

  public String getDisplayName()
  {
    return _strDisplayName;
  }

  public String getCode()
  {
    return getName();
  }
  public int getOrdinal()
  {
    return _iIndex;
  }

  public String toString()
  {
    return getDisplayName();
  }
}
