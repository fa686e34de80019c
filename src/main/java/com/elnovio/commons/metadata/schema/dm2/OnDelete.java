/*
 * Lists the actions to take on rows that still reference a deleted key. Every constant carries a
 * null description; OneToOneNode reports cascade.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.EnumWithDescription;

public enum OnDelete
    implements EnumWithDescription
{
  cascade(null),
  setnull(null),
  noaction(null);

  /**
   * Set only by the constructor and read back by getDescription.
   */
  private String _description;

  OnDelete(String description)
  {
    _description = description;
  }

  public String getDescription()
  {
    return _description;
  }

  public static String getClassDescription() {
    return "=======================================================================  Indicates action to take when deleting a row with a key referenced by foreign keys in existing rows in other tables";
  }

}
