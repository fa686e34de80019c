/*
 * Reads per-table Oracle DDL options: a required table name, required table and index compression
 * attributes, and a list of per-index option children. The getters turn the attribute text into
 * enum values. The index children are returned widened to the database-neutral
 * Databaseindexddloptions type.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class Oracletableddloptions
    extends PLXMLNode
    implements Databasetableddloptions
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/config", "oracletableddloptions" );

  public static String getClassDescription() {
    return null;
  }

  @Override
  public QName getDefaultQName() { return ELEMENT_NAME; }

  public String getName() { return getAttributeValue( NAME ); }
  /**
   * There is no null check here, unlike the parent element's getters; the attribute is declared
   * required. Text that names no constant makes valueOf throw.
   */
  public DatabaseTableCompressionType getTableCompressiontype() { return DatabaseTableCompressionType.valueOf(getAttributeValue( TABLECOMPRESSION ) ); }
  public DatabaseIndexCompressionType getIndexCompressiontype() { return DatabaseIndexCompressionType.valueOf(getAttributeValue( INDEXCOMPRESSION )); }

  public static final XMLChildListDeclaration<Oracleindexddloptions> ORACLEINDEXDDLOPTIONS
          = XMLNodeMetadataBuilder.childList( "oracleindexddloptions", Oracleindexddloptions.class ).build();
  /**
   * Copies the typed child list into a new ArrayList so it can be returned as the interface list;
   * changing the returned list does not change that source list.
   */
  public List<Databaseindexddloptions> getIndexDLLOptionList(){ return new ArrayList<>(getChildList( ORACLEINDEXDDLOPTIONS )); }

  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute( "name", String.class ).required().build();
  public static final XMLAttributeDeclaration<OracleTableCompressionType> TABLECOMPRESSION = XMLNodeMetadataBuilder.attribute( "tablecompression", OracleTableCompressionType.class ).required().build();
  public static final XMLAttributeDeclaration<DatabaseIndexCompressionType> INDEXCOMPRESSION = XMLNodeMetadataBuilder.attribute( "indexcompression", DatabaseIndexCompressionType.class ).required().build();
}
