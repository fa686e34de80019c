/*
 * Binds the mssql-compression element of the database-config namespace, which sets SQL Server
 * compression for tables and for indexes across the database. Each attribute is read as an
 * MssqlCompressionType, and both getters fall back to NONE, so they never return null.
 */
package com.elnovio.pl.system.server.config.database;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Database-wide SQL Server compression defaults for tables and indexes.
 */
public class MssqlCompressionXMLNode extends PLXMLNode {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "mssql-compression");
  /**
   * Used when there is no mssql-compression element or it leaves an attribute out.
   */
  public static final MssqlCompressionType MSSQL_DEFAULT_COMPRESSION = MssqlCompressionType.NONE;
  /**
   * The default is written as the constant's name, so it parses back to the same enum value that
   * the getters use as their fallback.
   */
  public static final XMLAttributeDeclaration<MssqlCompressionType> TABLE_COMPRESSION = XMLNodeMetadataBuilder.attribute("table-compression", MssqlCompressionType.class)
      .withDescription("Default compression for tables.").withDefault(MSSQL_DEFAULT_COMPRESSION.name()).build();
  public static final XMLAttributeDeclaration<MssqlCompressionType> INDEX_COMPRESSION = XMLNodeMetadataBuilder.attribute("index-compression", MssqlCompressionType.class)
      .withDescription("Default compression for indexes.").withDefault(MSSQL_DEFAULT_COMPRESSION.name()).build();

  public static String getClassDescription() {
    return "SQL Server default table and index compression";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public MssqlCompressionType getTableCompression() {
    MssqlCompressionType compression = getTypedAttributeValue(TABLE_COMPRESSION);
    // Falls back in code as well, so the result does not depend on the declared default being
    // applied: table-compression="PAGE" gives PAGE, and no attribute gives NONE.
    return compression != null ? compression : MSSQL_DEFAULT_COMPRESSION;
  }

  public MssqlCompressionType getIndexCompression() {
    MssqlCompressionType compression = getTypedAttributeValue(INDEX_COMPRESSION);
    return compression != null ? compression : MSSQL_DEFAULT_COMPRESSION;
  }
}
