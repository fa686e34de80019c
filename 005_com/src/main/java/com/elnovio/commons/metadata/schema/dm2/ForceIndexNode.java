package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Referred to by: INDEX.  Used to force an index to be created when running against 1 or more databases.  This is
 * useful because the index generation algorithm can throw away some declared indexes as being redundant and 1 or more
 * of those indexes may be required to work around an optimizer problem.
 *
 * oracle - optional, whether or not index should be forced when running against Oracle sqlserver - optional, whether or
 * not index should be forced when running against SQL Server
 */
public class ForceIndexNode extends PLXMLNode {

  // ORACLE optional, whether or not index should be forced when running against Oracle
  public static final XMLAttributeDeclaration<Boolean> ORACLE;

  // POSTGRESQL optional, whether or not index should be forced when running against Postgres
  public static final XMLAttributeDeclaration<Boolean> POSTGRESQL;

  // SQLSERVER optional, whether or not index should be forced when running against SQL Server
  public static final XMLAttributeDeclaration<Boolean> SQLSERVER;
  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();
    // Every database defaults to "false", so an index is forced only where an attribute is
    // explicitly set to true.
    ORACLE = b.attribute("oracle", Boolean.class).withDefault("false").build();
    POSTGRESQL = b.attribute("postgresql", Boolean.class).withDefault("false").build();
    SQLSERVER = b.attribute("sqlserver", Boolean.class).withDefault("false").build();
  }

  public static String getClassDescription() {
    return "Referred to by: INDEX.  Used to force an index to be created when running against 1 or more databases.  " +
      "This is " +
      "useful because the index generation algorithm can throw away some declared indexes as being redundant and 1 or " +
      "more " +
      "of those indexes may be required to work around an optimizer problem. " +
      "oracle - optional, whether or not index should be forced when running against Oracle sqlserver - optional, " +
      "whether or " +
      "not index should be forced when running against SQL Server";
  }

  public String getDefaultElementName() {
    return "forceindex";
  }

  public boolean isOracle() {
    // Only "true", in any case, counts; any other text leaves the index unforced.
    return Boolean.valueOf(getAttributeValue(ORACLE));
  }

  /**
   * The three getters are independent, so forcing the index on one database has no effect on the
   * others.
   */
  public boolean isPostgreSQL() {
    return Boolean.valueOf(getAttributeValue(POSTGRESQL));
  }

  public boolean isSqlserver() {
    return Boolean.valueOf(getAttributeValue(SQLSERVER));
  }
}
