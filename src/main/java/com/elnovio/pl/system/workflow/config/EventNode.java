/*
 * Defines the Event element, which names an event to generate and the entity it is generated on.
 * Both attributes are required strings exposed through simple getters and setters.
 */
package com.elnovio.pl.system.workflow.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Generates a new event.
 */
public class EventNode extends PLXMLNode
{
  public static final XMLAttributeDeclaration<String> ENTITY;
  public static final XMLAttributeDeclaration<String> NAME;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();

    // Kept as plain text; nothing in this class checks that the entity or the event name exists.
    ENTITY = XMLNodeMetadataBuilder.attribute("entity",String.class).required()
    .withDescription("The entity the event is to be generated on.")
    .build();

    NAME = XMLNodeMetadataBuilder.attribute("name",String.class).required()
    .withDescription("The name of the event to generate.")
    .build();
  }

  public String getDefaultElementName() {
    return "Event" ;
  }

  public static String getClassDescription(){
    return "\n"+
      "Generates a new event.\n"+
      "";
  }

  //------------------------------------------------------------------------------
  // AttributeDeclaration-based Methods
  public String getEntity() {
    return getAttributeValue(ENTITY);
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  /**
   * Each setter writes the given text straight into the matching attribute with no conversion.
   */
  public void setEntity(String text) {
    setAttributeValue(ENTITY, text);
  }

  public void setName(String text) {
    setAttributeValue(NAME, text);
  }

}
