/*
 * Lists the allowed values of the amountRange attribute; the constant names are the values written
 * in XML, as the "any" default shows. Each constant carries a description, which getDescription
 * returns to satisfy EnumWithDescription.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.EnumWithDescription;

public enum MonetaryAmountRange
    implements EnumWithDescription {
  any("Allows any amount value"),
  positive("Allows amount values > 0"),
  negative("Allows amount values < 0"),
  nonpositive("Allows amount values <= 0"),
  nonnegative("Allows amount values >= 0");

  private String _description;

  private MonetaryAmountRange(String description) {
    _description = description;
  }

  public String getDescription() {
    return _description;
  }

}
