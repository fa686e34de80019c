/*
 * XML node for a MatchField element with a required name attribute and an optional value
 * attribute. The attribute declarations are built once, in the static initializer, and the
 * accessors read and write them.
 */
package com.elnovio.pl.domain.contact.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class MatchFieldNode extends PLXMLNode{
  public static final XMLAttributeDeclaration<String> NAME;
  public static final XMLAttributeDeclaration<String> VALUE;

  public String getDefaultElementName(){
    return "MatchField";
  }
  public String getName(){
    return getAttributeValue(NAME);
  }

  public void setName(String name){
    setAttributeValue(NAME, name);
  }
  public String getValue(){
    return getAttributeValue(VALUE);
  }
  public void setValue(String value){
    setAttributeValue(VALUE, value);
  }

  static {
    final XMLNodeMetadataBuilder builder=new XMLNodeMetadataBuilder();

    // Only name is marked required; value may be absent, in which case getValue returns whatever
    // the node gives for a missing attribute.
    NAME= builder.attribute("name", String.class).required().build();
    VALUE= builder.attribute("value", String.class).build();
  }
}
