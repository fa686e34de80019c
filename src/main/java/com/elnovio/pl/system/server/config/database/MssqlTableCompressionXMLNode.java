/*
 * Binds the mssql-table-compression element, which gives compression for one table and for that
 * table's indexes. It has the same two attributes as mssql-compression, but it declares no
 * defaults and its getters add no NONE fallback.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Table-level SQL Server compression. An absent attribute gives null, leaving the database
 * default in effect.
 */
public class MssqlTableCompressionXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "mssql-table-compression");
  /**
   * Having no withDefault lets a table that sets only index-compression keep the database-wide
   * table compression.
   */
  public static final XMLAttributeDeclaration<MssqlCompressionType> TABLE_COMPRESSION = XMLNodeMetadataBuilder.attribute("table-compression", MssqlCompressionType.class)
      .withDescription("Compression for this table.").build();
  public static final XMLAttributeDeclaration<MssqlCompressionType> INDEX_COMPRESSION = XMLNodeMetadataBuilder.attribute("index-compression", MssqlCompressionType.class)
      .withDescription("Compression for the indexes of this table.").build();

  public static String getClassDescription() {
    return "SQL Server table and index compression for a particular table";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  /**
   * Returns null rather than NONE when the attribute is unset, because a NONE here would override
   * the database default with no compression.
   */
  public MssqlCompressionType getTableCompression() {
    return getTypedAttributeValue(TABLE_COMPRESSION);
  }

  public MssqlCompressionType getIndexCompression() {
    return getTypedAttributeValue(INDEX_COMPRESSION);
  }
}
