/*
 * Binds the velocityParam element of the config namespace, reading its two attributes, name and
 * value, back as plain strings through the NAME and VALUE declarations built in the static block.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * A property handed to the Velocity template engine, as a name and a value.
 */
public class VelocityParam extends PLXMLNode {
  public static final QName ELEMENT_NAME = new QName ("http://elnovio.com/config", "velocityParam");
  static public final XMLAttributeDeclaration<java.lang.String> NAME;
  static public final XMLAttributeDeclaration<java.lang.String> VALUE;

static {
  XMLNodeMetadataBuilder bldr = new XMLNodeMetadataBuilder();
  // Neither attribute declares a default, so the getters return only what the element itself
  // holds.
  NAME = XMLNodeMetadataBuilder.attribute("name", java.lang.String.class).required().build();
  VALUE = XMLNodeMetadataBuilder.attribute("value", java.lang.String.class).required().build();
}

  static public String getClassDescription() {
    return null;
  }

  public javax.xml.namespace.QName getDefaultQName () {
    return ELEMENT_NAME;
  }

  /**
   * Returns the attribute text as stored, with no trimming or conversion in this class.
   */
  public java.lang.String getName() {
    return getAttributeValue(NAME);
  }
  public java.lang.String getValue() {
    return getAttributeValue(VALUE);
  }
}
