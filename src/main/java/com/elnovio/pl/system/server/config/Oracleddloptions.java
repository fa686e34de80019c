/*
 * Reads an Oracle DDL options element that carries default table and index compression settings
 * and a list of per-table option children. The compression getters turn the attribute text into
 * the shared enum types. The child list is exposed through the database-neutral
 * Databasetableddloptions interface, so callers can treat it like other databases' options through
 * Databaseddloptions.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class Oracleddloptions
    extends PLXMLNode
    implements Databaseddloptions
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/config", "oracleddloptions" );

  public static String getClassDescription() {
    return "Top level element for database statistics parameters and overrides";
  }

  @Override
  public QName getDefaultQName() { return ELEMENT_NAME; }

  /**
   * Returns null when the attribute is absent instead of calling valueOf, which throws on null. A
   * present value must match an enum constant name exactly, or valueOf throws
   * IllegalArgumentException.
   */
  public DatabaseTableCompressionType getTableCompressiontype() { return getAttributeValue( TABLECOMPRESSION ) == null ? null : DatabaseTableCompressionType.valueOf(getAttributeValue( TABLECOMPRESSION )); }
  public DatabaseIndexCompressionType getIndexCompressiontype() { return getAttributeValue( INDEXCOMPRESSION ) == null ? null : DatabaseIndexCompressionType.valueOf(getAttributeValue( INDEXCOMPRESSION )); }

  public static final XMLChildListDeclaration<Oracletableddloptions> ORACLETABLEDDLOPTIONS
          = XMLNodeMetadataBuilder.childList( "oracletableddloptions", Oracletableddloptions.class ).build();
  public List<Databasetableddloptions> getDatabaseTableDDLOptionsList(){ return new ArrayList<>( getChildList( ORACLETABLEDDLOPTIONS) ); }

  public static final XMLAttributeDeclaration<DatabaseTableCompressionType> TABLECOMPRESSION = XMLNodeMetadataBuilder.attribute( "tablecompression", DatabaseTableCompressionType.class ).withDescription( "foo bar." ).build();
  public static final XMLAttributeDeclaration<DatabaseIndexCompressionType> INDEXCOMPRESSION = XMLNodeMetadataBuilder.attribute( "indexcompression", DatabaseIndexCompressionType.class ).withDescription( "foo bar." ).build();
}
