/*
 * Describes the deleteEntity element, whose one required attribute names an entity to hide; the
 * getter reads that name back from the parsed node.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class DeleteEntityNode extends PLXMLNode {

  @Override
  public String getDefaultElementName() {
    return "deleteEntity";
  }

  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).
required().withDescription("Used to hide out-of-box extension entities.").build();

// GETTERS
    
  public String getName() {
    return getAttributeValue(NAME);
  }

}
