/*
 * An event element naming one additional event and its description. Both attributes are required
 * and carry descriptions for the schema, and the getters return their text unchanged.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * An additional event an entity can raise, besides its standard added, changed and removed events.
 */
public class EventNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class)
      .required()
      .withDescription("The name of the additional event")
      .build();
  public static final XMLAttributeDeclaration<String> DESCRIPTION = XMLNodeMetadataBuilder.attribute("description", String.class)
      .required()
      .withDescription("The description of the event")
      .build();

  /**
   * Null: only the attributes carry descriptions, not the class itself.
   */
  public static String getClassDescription() {
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "event";
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public String getDescription() {
    return getAttributeValue(DESCRIPTION);
  }
}
