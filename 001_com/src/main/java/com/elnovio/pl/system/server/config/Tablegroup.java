/*
 * Maps the tablegroup config element to typed accessors: its qualified name identifies the
 * element, two required attribute declarations describe the group name and the table list, and the
 * getters read those attributes back as raw strings.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Defines a named group of tables, given as a space-separated list of table names.
 */
public class Tablegroup
    extends PLXMLNode
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/config", "tablegroup" );

  public static String getClassDescription() {
    return "Used initially for running consistency checks on a defined group of tables";
  }

  @Override
  public QName getDefaultQName() { return ELEMENT_NAME; }

  public String getName() { return getAttributeValue( NAME ); }
  /**
   * Returns the table list unsplit, so a caller must split it on spaces; for example "orders
   * items" comes back as that one string.
   */
  public String getTables() { return getAttributeValue( TABLES ); }

  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute( "name", String.class )
      .withDescription( "Name of tablegroup" )
      .required().build();
  public static final XMLAttributeDeclaration<String> TABLES = XMLNodeMetadataBuilder.attribute( "tables", String.class )
      .withDescription( "Names of tables in the tablegroup,separated by spaces" )
      .required().build();
}
