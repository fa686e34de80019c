/*
 * Reads the edgeForeignKey-override element's extractable and overlapTable attributes as values
 * that may be unset.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Represents an edgeForeignKey-override column.
 */
public class EdgeForeignKeyOverrideNode extends FieldOverrideNodeBase {
  /**
   * Unlike EdgeForeignKeyNode's attributes of the same name, these declare no default value.
   */
  public static final XMLAttributeDeclaration<Boolean> EXTRACTABLE = XMLNodeMetadataBuilder
      .attribute("extractable", Boolean.class)
      .withDescription("Indicates whether the edge entity should be marked 'Extractable' for archiving")
      .build();

  public static final XMLAttributeDeclaration<Boolean> OVERLAP_TABLE = XMLNodeMetadataBuilder
      .attribute("overlapTable", Boolean.class)
      .withDescription("Indicates whether the edge entity should be marked 'OverlapTable' for archiving")
      .build();


  public String getDefaultElementName() {
    return "edgeForeignKey-override";
  }

  /**
   * Returns null when the attribute is absent, so a caller can tell an unset value from an
   * explicit false; otherwise it is true only for "true" in any case, and getOverlapTable works
   * the same way.
   */
  public Boolean getExtractable() {
    String extractableValue = getAttributeValue(EXTRACTABLE);
    if (extractableValue == null) {
      return null;
    } else {
      return Boolean.valueOf(extractableValue);
    }
  }

  public Boolean getOverlapTable() {
    String overlapTableValue = getAttributeValue(OVERLAP_TABLE);
    if (overlapTableValue == null) {
      return null;
    } else {
      return Boolean.valueOf(overlapTableValue);
    }
  }
}
