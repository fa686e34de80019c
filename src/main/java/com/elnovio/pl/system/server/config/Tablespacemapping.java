/*
 * Reads one tablespace mapping element, pairing a required logical name with a required physical
 * name. Both getters return the attribute text as stored, with no parsing.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class Tablespacemapping
    extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/config", "tablespacemapping" );

  public static String getClassDescription() {
    return null;
  }

  @Override
  public QName getDefaultQName() { return ELEMENT_NAME; }

  public String getLogicalname() { return getAttributeValue( LOGICALNAME ); }
  public String getPhysicalname() { return getAttributeValue( PHYSICALNAME ); }

  /**
   * Both attributes are declared required, so the element's schema expects each mapping to give
   * both names.
   */
  public static final XMLAttributeDeclaration<String> LOGICALNAME = XMLNodeMetadataBuilder.attribute( "logicalname", String.class ).required().build();
  public static final XMLAttributeDeclaration<String> PHYSICALNAME = XMLNodeMetadataBuilder.attribute( "physicalname", String.class ).required().build();
}
