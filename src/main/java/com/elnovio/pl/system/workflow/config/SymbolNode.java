package com.elnovio.pl.system.workflow.config;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * A named context symbol of the workflow: an entity name and type, and the Gosu expression for its value.
 */
public class SymbolNode extends EntityNode
{
  public static final XMLAttributeDeclaration<String> VALUE;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();

    VALUE = XMLNodeMetadataBuilder.attribute("value",String.class).required()
    .withDescription("A Gosu expression giving the value of this symbol.")
    .build();
  }

  public String getDefaultElementName() {
    return "Symbol" ;
  }

  public static String getClassDescription(){
    return "\n"+
      "A named context symbol of the workflow: an entity name and type, and the Gosu expression for its value.\n"+
      "";
  }

  public String getValue() {
    return getAttributeValue(VALUE);
  }

  public void setValue(String text) {
    setAttributeValue(VALUE, text);
  }

}
