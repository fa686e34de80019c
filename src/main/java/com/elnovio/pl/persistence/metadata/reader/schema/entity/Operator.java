/*
 * Enumerates two operators, LT and LE. Their descriptions are null, and so is the class
 * description returned by getClassDescription.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.EnumWithDescription;

public enum Operator
  implements EnumWithDescription {
  LT(null),
  LE(null);
  private String _description;

  private Operator(String description) {
    _description = description;
  }

  public static String getClassDescription() {
    return null;
  }

  public String getDescription() {
    return _description;
  }

}
