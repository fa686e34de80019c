package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * One registry entry: a named setting whose value is the name of the Java system property that
 * holds it, with a default used when that property is not set.
 */
public class Systemproperty extends PLXMLNode {
  public static final QName ELEMENT_NAME = new QName ("http://elnovio.com/config", "systemproperty");
  static public final XMLAttributeDeclaration<java.lang.String> NAME;
  static public final XMLAttributeDeclaration<java.lang.String> VALUE;
  static public final XMLAttributeDeclaration<java.lang.String> DEFAULT;

static {
  XMLNodeMetadataBuilder bldr = new XMLNodeMetadataBuilder();
  NAME = XMLNodeMetadataBuilder.attribute("name", java.lang.String.class).required().build();
  VALUE = XMLNodeMetadataBuilder.attribute("value", java.lang.String.class).required().build();
  DEFAULT = XMLNodeMetadataBuilder.attribute("default", java.lang.String.class).build();
}

  static public String getClassDescription() {
    return null;
  }

  public javax.xml.namespace.QName getDefaultQName () {
    return ELEMENT_NAME;
  }

  public java.lang.String getName() {
    return getAttributeValue(NAME);
  }
  public java.lang.String getValue() {
    return getAttributeValue(VALUE);
  }
  public java.lang.String getDefault() {
    return getAttributeValue(DEFAULT);
  }
}
