/*
 * Declares the event element, one entry inside an events list, with two required string
 * attributes, name and description.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "event")
public class EventNode extends XmlElementSchema {
  /**
   * Required and with no default. Unlike entityName and edgeTableName, it is not restricted to the
   * nmtoken subtype.
   */
  public static final XmlAttributeDeclaration<String> NAME =
      XmlNodeMetadataBuilder.attribute("name", String.class)
      .required()
      .withDescription("name" +
                      " (required) The name of the additional event")
      .build();

  public static final XmlAttributeDeclaration<String> DESCRIPTION =
      XmlNodeMetadataBuilder.attribute("description", String.class)
      .required()
      .withDescription("description" +
                      " (required) The description of the event")
      .build();
}
