/*
 * Reads the database-wide ora-compression element and turns its two attributes into a table
 * compression type and an index compression flag. Each declaration carries a default, and each
 * getter adds its own fallback on top. As a result, callers get NONE and false rather than null.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Database-wide Oracle compression defaults for tables and indexes.
 */
public class OraCompressionXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "ora-compression");
  /**
   * Used when there is no ora-compression element or it leaves table-compression out.
   */
  public static final OracleTableCompressionType ORA_DEFAULT_TABLE_COMPRESSION = OracleTableCompressionType.NONE;
  /**
   * The declared default is the enum constant's name, so it is parsed the same way as a value
   * written in the file.
   */
  public static final XMLAttributeDeclaration<OracleTableCompressionType> TABLE_COMPRESSION = XMLNodeMetadataBuilder.attribute("table-compression", OracleTableCompressionType.class)
      .withDescription("Default compression for tables.").withDefault(ORA_DEFAULT_TABLE_COMPRESSION.name()).build();
  public static final XMLAttributeDeclaration<Boolean> INDEX_COMPRESSION = XMLNodeMetadataBuilder.attribute("index-compression", Boolean.class)
      .withDescription("Whether indexes are compressed by default.").withDefault("false").build();

  public static String getClassDescription() {
    return "Oracle default table and index compression";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public OracleTableCompressionType getTableCompression() {
    OracleTableCompressionType compression = getTypedAttributeValue(TABLE_COMPRESSION);
    // Falls back to the constant when the parser yields null, so this getter never returns null.
    return compression != null ? compression : ORA_DEFAULT_TABLE_COMPRESSION;
  }

  public boolean areIndexesCompressed() {
    // Boolean.TRUE.equals maps a null value to false instead of unboxing it.
    return Boolean.TRUE.equals(getTypedAttributeValue(INDEX_COMPRESSION));
  }
}
