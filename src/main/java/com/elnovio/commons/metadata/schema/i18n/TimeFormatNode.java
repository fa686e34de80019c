/*
 * Models the TimeFormat element of the localization namespace, reading its short, medium and long
 * time patterns through three attribute declarations, none of them required.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * A locale's time patterns in short, medium and long form.
 */
public class TimeFormatNode
    extends PLXMLNode
{
  public static String getClassDescription() { return null; }

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "TimeFormat");

  /**
   * These repeat the attribute names of IDateFormatNode but are this class's own declarations,
   * because it does not implement that interface, so a change to one set is not carried over to
   * the other.
   */
  public static final XMLAttributeDeclaration<String> SHORT = new XMLNodeMetadataBuilder()
      .attribute("short", String.class)
      .build();
  public static final XMLAttributeDeclaration<String> MEDIUM = new XMLNodeMetadataBuilder()
      .attribute("medium", String.class)
      .build();
  public static final XMLAttributeDeclaration<String> LONG = new XMLNodeMetadataBuilder()
      .attribute("long", String.class)
      .build();

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public String getShort() {
    return getAttributeValue( SHORT );
  }

  public String getMedium() {
    return getAttributeValue( MEDIUM );
  }

  public String getLong() {
    return getAttributeValue( LONG );
  }
}
