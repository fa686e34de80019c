/*
 * Lists the container scopes a setting can apply to: none, only non-retired containers, or all.
 * Each constant carries a description that callers read through EnumWithDescription.
 */
package com.elnovio.commons.metadata.schema.dm;

import gw.xml.parser2.EnumWithDescription;

public enum ContainerMatchType implements EnumWithDescription {
  none("Does not apply to any containers"),
  nonretired("Applies only to non-retired containers"),
  all("Applies to all containers");

  ContainerMatchType( String description ) {
    _description = description;
  }

  public String getDescription() {
    return _description;
  }

  private String _description;

  public static String getClassDescription() {
    return "=======================================================================";
  }

}
