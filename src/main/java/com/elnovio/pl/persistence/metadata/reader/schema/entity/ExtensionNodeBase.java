/*
 * Declares the abstract base of extension elements: a required nmtoken entityName naming the
 * entity being extended, and a description child.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public abstract class ExtensionNodeBase extends XmlElementSchema {
  /**
   * Required, so every concrete extension element must name its target entity.
   */
  public static final XmlAttributeDeclaration<String> ENTITY_NAME =
      XmlNodeMetadataBuilder.attribute("entityName", String.class)
      .required()
      .asSubType("nmtoken")
      .withDescription("The name of the entity being extended.")
      .build();

  public static final XmlChildElementDeclaration<DescriptionNode> DESCRIPTION =
      childElement(DescriptionNode.class);
}
