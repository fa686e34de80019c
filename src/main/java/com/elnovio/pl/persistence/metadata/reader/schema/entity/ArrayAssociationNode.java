/*
 * Maps the array-association element onto the attributes and map children inherited from
 * ArrayAssociationNodeBase, and adds one boolean flag.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "array-association")
public class ArrayAssociationNode  extends ArrayAssociationNodeBase {
  /**
   * When hasContains is absent it reads as false.
   */
  public static final XmlAttributeDeclaration<Boolean> HAS_CONTAINS = XmlNodeMetadataBuilder.attribute("hasContains", Boolean.class).withDefault("false").build();
}
