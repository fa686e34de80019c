/*
 * Binds a header XML element, which holds one mail header as two string attributes, name and
 * value. Each accessor passes the matching static declaration to the inherited PLXMLNode attribute
 * methods. Emailmessage holds any number of these through its HEADERS list.
 */
package com.elnovio.pl.system.email.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * This class models a header element of an email: the name and value of one mail header.
 */
public class Header extends PLXMLNode {

  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).build();
  public static final XMLAttributeDeclaration<String> VALUE = XMLNodeMetadataBuilder.attribute("value", String.class).build();

  @Override
  public QName getDefaultQName() {
    return new QName("header");
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public void setName(String name) {
    setAttributeValue(NAME, name);
  }

  public String getValue() {
    return getAttributeValue(VALUE);
  }

  public void setValue(String value) {
    setAttributeValue(VALUE, value);
  }
}
