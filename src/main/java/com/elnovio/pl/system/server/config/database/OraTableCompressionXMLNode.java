/*
 * Reads the per-table ora-table-compression element: the compression type for one table and
 * whether its indexes are compressed. Unlike the database-wide node, neither declaration has a
 * default and neither getter substitutes one.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Table-level Oracle compression. An absent attribute gives null, leaving the database default in
 * effect.
 */
public class OraTableCompressionXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "ora-table-compression");
  public static final XMLAttributeDeclaration<OracleTableCompressionType> TABLE_COMPRESSION = XMLNodeMetadataBuilder.attribute("table-compression", OracleTableCompressionType.class)
      .withDescription("Compression for this table.").build();
  public static final XMLAttributeDeclaration<Boolean> INDEX_COMPRESSION = XMLNodeMetadataBuilder.attribute("index-compression", Boolean.class)
      .withDescription("Whether the indexes of this table are compressed.").build();

  public static String getClassDescription() {
    return "Oracle table and index compression for a particular table";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public OracleTableCompressionType getTableCompression() {
    return getTypedAttributeValue(TABLE_COMPRESSION);
  }

  /**
   * Returns a boxed Boolean, so a value left unset stays null. This lets a caller tell an unset
   * attribute apart from an explicit false.
   */
  public Boolean areIndexesCompressed() {
    return getTypedAttributeValue(INDEX_COMPRESSION);
  }
}
