/*
 * Reads per-index SQL Server options: a required index compression attribute and one or more key
 * column children that pick out the index by its key columns.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

public class Sqlserverindexddloptions
    extends PLXMLNode
        implements Databaseindexddloptions
{
  public static final QName ELEMENT_NAME = new QName( "http://elnovio.com/config", "sqlserverindexddloptions" );

  public static String getClassDescription() {
    return "Database statistics parameters and overrides for a specific index (based on key columns)";
  }

  @Override
  public QName getDefaultQName() { return ELEMENT_NAME; }

  /**
   * Converts the required attribute text to an enum constant; text that names no constant makes
   * valueOf throw IllegalArgumentException.
   */
  public DatabaseIndexCompressionType getIndexCompressionType() { return DatabaseIndexCompressionType.valueOf(getAttributeValue( INDEXCOMPRESSION )); }

  public List<Keycolumn> getKeycolumns() { return getChildList( KEYCOLUMNS ); }


  public static final XMLAttributeDeclaration<DatabaseIndexCompressionType> INDEXCOMPRESSION = XMLNodeMetadataBuilder.attribute( "indexcompression", DatabaseIndexCompressionType.class ).required().build();
  /**
   * Declared with atLeastOne, so the element's schema expects one or more keycolumn children.
   */
  public static final XMLChildListDeclaration<Keycolumn> KEYCOLUMNS = XMLNodeMetadataBuilder.childList( "keycolumn", Keycolumn.class ).atLeastOne().build();
}
