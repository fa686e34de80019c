/*
 * Defines the Entity element, which binds a name used in the workflow to an entity type. Both are
 * required nmtoken attributes with plain getters and setters over the generic attribute store.
 */
package com.elnovio.pl.system.workflow.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class EntityNode extends PLXMLNode
{
  public static final XMLAttributeDeclaration<String> NAME;
  public static final XMLAttributeDeclaration<String> TYPE;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();

    NAME = XMLNodeMetadataBuilder.attribute("name",String.class).required().asSubType("nmtoken")
    .withDescription("The name used for this entity in the workflow.")
    .build();

    // ContextNode reads a Symbol's type through this declaration's attribute name, so renaming it
    // changes how symbols resolve.
    TYPE = XMLNodeMetadataBuilder.attribute("type",String.class).required().asSubType("nmtoken")
    .withDescription("The type of this entity.")
    .build();
  }

  public String getDefaultElementName() {
    return "Entity" ;
  }

  public static String getClassDescription(){
    // Returns null, unlike its sibling nodes, so this element has no description text.
    return null;
  }

  //------------------------------------------------------------------------------
  // AttributeDeclaration-based Methods
  public String getName() {
    return getAttributeValue(NAME);
  }

  public String getType() {
    return getAttributeValue(TYPE);
  }

  public void setName(String text) {
    setAttributeValue(NAME, text);
  }


  public void setType(String text) {
    setAttributeValue(TYPE, text);
  }

}
