/*
 * Reads the security config element, whose single required attribute gives the session timeout in
 * seconds.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Stores security configuration
 */
public class Security
    extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/config", "security" );

  public static String getClassDescription() {
    return null;
  }

  @Override
  public QName getDefaultQName() { return ELEMENT_NAME; }

  /**
   * Parses the attribute text with Integer.valueOf and unboxes it; text that is not a whole
   * number, such as "30s", throws NumberFormatException.
   */
  public int getSessiontimeoutsecs() { return Integer.valueOf( getAttributeValue( SESSIONTIMEOUTSECS ) ); }

  public static final XMLAttributeDeclaration<Integer> SESSIONTIMEOUTSECS = XMLNodeMetadataBuilder.attribute( "sessiontimeoutsecs", Integer.class ).required().build();
}
