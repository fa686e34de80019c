/*
 * Declares the edgeForeignKey-override element, which adds the two archiving flags of
 * edgeForeignKey to what FieldOverrideNodeBase declares.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "edgeForeignKey-override")
public class EdgeForeignKeyOverrideNode extends FieldOverrideNodeBase {

  /**
   * Unlike the same-named attribute on edgeForeignKey, no default is declared, so an override that
   * omits it gets no value from this declaration.
   */
  public static final XmlAttributeDeclaration<Boolean> EXTRACTABLE_ATTRIBUTE =
      XmlNodeMetadataBuilder.attribute("extractable", Boolean.class)
          .withDescription("Indicates whether the edge entity should be marked 'Extractable' for archiving")
          .build();

  public static final XmlAttributeDeclaration<Boolean> OVERLAP_TABLE_ATTRIBUTE =
      XmlNodeMetadataBuilder.attribute("overlapTable", Boolean.class)
          .withDescription("Indicates whether the edge entity should be marked 'OverlapTable' for archiving")
          .build();
}
