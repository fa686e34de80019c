/*
 * Reads the SQL Server DDL options element: default table and index compression, each declared
 * with a default of NONE, and a list of per-table option children. The children are returned
 * through the database-neutral Databasetableddloptions interface, as the Oracle counterpart does,
 * so callers can handle either database through Databaseddloptions.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class Sqlserverddloptions
    extends PLXMLNode
    implements Databaseddloptions
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/config", "sqlserverddlopts" );

  public static String getClassDescription() {
    return "Top level element for database statistics parameters and overrides";
  }

  @Override
  public QName getDefaultQName() { return ELEMENT_NAME; }

  /**
   * Calls valueOf with no null check, unlike the Oracle element; the attribute declares NONE as
   * its default. The text must match an enum constant name exactly, because valueOf is
   * case-sensitive.
   */
  public DatabaseTableCompressionType getTableCompressiontype() { return DatabaseTableCompressionType.valueOf(getAttributeValue( TABLECOMPRESSION )); }
  public DatabaseIndexCompressionType getIndexCompressiontype() { return DatabaseIndexCompressionType.valueOf(getAttributeValue( INDEXCOMPRESSION )); }
  public List<Databasetableddloptions> getDatabaseTableDDLOptionsList() { return new ArrayList<>( getChildList( SQLSERVERTABLEDDLOPTIONS) ); }

  public static final XMLChildListDeclaration<Sqlservertableddloptions> SQLSERVERTABLEDDLOPTIONS = XMLNodeMetadataBuilder.childList( "sqlservertableddloptions", Sqlservertableddloptions.class ).build();

  public static final XMLAttributeDeclaration<DatabaseTableCompressionType> TABLECOMPRESSION = XMLNodeMetadataBuilder.attribute( "tablecompression", DatabaseTableCompressionType.class ).withDefault( "NONE" ).withDescription( "table compression." ).build();
  public static final XMLAttributeDeclaration<DatabaseIndexCompressionType> INDEXCOMPRESSION = XMLNodeMetadataBuilder.attribute( "indexcompression", DatabaseIndexCompressionType.class ).withDefault( "NONE" ).withDescription( "index compression." ).build();
}
