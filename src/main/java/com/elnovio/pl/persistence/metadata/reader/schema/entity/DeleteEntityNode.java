/*
 * Describes the deleteEntity element, which carries only the name of an entity.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

/**
 * Schema for the attributes of the deleteEntity element.
 */
@XmlElementName(elementName = "deleteEntity")
public class DeleteEntityNode extends XmlElementSchema {

  /**
   * name is required, so a deleteEntity element without it does not satisfy this schema.
   */
  public static final XmlAttributeDeclaration<String> NAME = XmlNodeMetadataBuilder.attribute("name", String.class).required().withDescription("Used to hide out-of-box extension entities.").build();
}
