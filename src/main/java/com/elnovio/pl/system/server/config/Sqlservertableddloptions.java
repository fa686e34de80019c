/*
 * Reads per-table SQL Server DDL options: a required table name, optional table and index
 * compression overrides, and a list of per-index option children. Both compression getters return
 * null when their attribute is absent, so a caller can tell an unset override from a set one. The
 * index children are returned as the database-neutral Databaseindexddloptions type.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class Sqlservertableddloptions
    extends PLXMLNode
    implements Databasetableddloptions
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/config", "sqlservertableddloptions" );

  public static String getClassDescription() {
    return null;
  }

  @Override
  public QName getDefaultQName() { return ELEMENT_NAME; }

  public String getName() { return getAttributeValue( NAME ); }
  public DatabaseTableCompressionType getTableCompressiontype() {
    String attributeValue = getAttributeValue( TABLECOMPRESSION );
    // The null check is needed because the attribute is optional and has no default; passing null
    // to valueOf would throw NullPointerException.
    return attributeValue == null ? null :  DatabaseTableCompressionType.valueOf( attributeValue );
  }
  public DatabaseIndexCompressionType getIndexCompressiontype() {
    String attributeValue = getAttributeValue( INDEXCOMPRESSION );
    return attributeValue == null ? null : DatabaseIndexCompressionType.valueOf(attributeValue);
  }
  /**
   * Builds a new ArrayList from the typed child list so the result can be declared with the
   * interface element type.
   */
  public List<Databaseindexddloptions> getIndexDLLOptionList() { return new ArrayList<>(getChildList( SQLSERVERINDEXDDLOPTIONS ));
  }

  public static final XMLChildListDeclaration<Sqlserverindexddloptions> SQLSERVERINDEXDDLOPTIONS
          = XMLNodeMetadataBuilder.childList( "sqlserverindexddloptions", Sqlserverindexddloptions.class ).build();
  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute( "name", String.class ).required().build();
  public static final XMLAttributeDeclaration<DatabaseTableCompressionType> TABLECOMPRESSION = XMLNodeMetadataBuilder.attribute( "tablecompression", DatabaseTableCompressionType.class ).build();
  public static final XMLAttributeDeclaration<DatabaseIndexCompressionType> INDEXCOMPRESSION = XMLNodeMetadataBuilder.attribute( "indexcompression", DatabaseIndexCompressionType.class ).build();
}
