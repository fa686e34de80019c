/*
 * Defines the Available element. It carries one required Gosu boolean expression in its test
 * attribute, which decides whether the enclosing Trigger can be chosen. The node only declares and
 * describes this and has no accessors of its own.
 */
package com.elnovio.pl.system.workflow.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Allows you to put conditions on the availability of a given Trigger
 */
public class AvailableNode extends PLXMLNode
{
  public static final XMLAttributeDeclaration<String> TEST;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();

    TEST = XMLNodeMetadataBuilder.attribute("test",String.class).required()
    .withDescription("\n"+
      "Gosu expression which must evaluate to a boolean. If false, the enclosing Trigger cannot be selected.\n"+
      "")
    .build();
  }

  public String getDefaultElementName() {
    return "Available" ;
  }

  public static String getClassDescription(){
    return "\n"+
      "Allows you to put conditions on the availability of a given Trigger\n"+
      "";
  }

}
