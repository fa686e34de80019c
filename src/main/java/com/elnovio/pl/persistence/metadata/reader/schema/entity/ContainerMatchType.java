package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.EnumWithDescription;

public enum ContainerMatchType implements EnumWithDescription {

  /**
   * ArrayNode's requiredmatch defaults to the string "none", which must keep matching this
   * constant's name.
   */
  none("Does not apply to any containers"),

  nonretired("Applies only to non-retired containers"),

  all("Applies to all containers");

  /**
   * Construct with the specified description.
   * @param description the description of the value
   */
  ContainerMatchType(String description) {
    _description = description;
  }

  @Override
  public String getDescription() {
    return _description;
  }

  private String _description;
}
