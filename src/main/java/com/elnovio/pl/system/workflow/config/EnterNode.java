/*
 * Declares the Enter element, whose required text value holds Gosu run on entry to a step. The
 * class only names and describes the element.
 */
package com.elnovio.pl.system.workflow.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLNodeValueDeclaration;

/**
 * Gosu executed on entry to a Step.
 */
public class EnterNode extends PLXMLNode
{
  /**
   * The Gosu source lives in the element's text content, not in an attribute.
   */
  public static final XMLNodeValueDeclaration VALUE;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();

    VALUE = XMLNodeMetadataBuilder.value("value",String.class).required()

    .build();
  }

  public String getDefaultElementName() {
    return "Enter" ;
  }

  public static String getClassDescription(){
    return "\n"+
      "Gosu executed on entry to a Step.\n"+
      "";
  }

}
