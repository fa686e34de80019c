/*
 * Gives four size levels from small to huge in declaration order. None of them has a description,
 * and getDescription returns null for each.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.EnumWithDescription;

public enum SizeType
    implements EnumWithDescription
{
  small(null),
  medium(null),
  large(null),
  huge(null);

  private String _description;

  SizeType(String description)
  {
    _description = description;
  }

  public String getDescription()
  {
    return _description;
  }

  public static String getClassDescription() {
    return null;
  }

}
