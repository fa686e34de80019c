package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Node for the forceindex element under an index. It holds one flag per database saying the index
 * must be kept there.
 */
public class ForceIndexNode extends PLXMLNode {

  /**
   * oracle
   * optional, whether or not index should be forced when running against Oracle
   */
  public static final XMLAttributeDeclaration<Boolean> ORACLE;

  /**
   * sqlserver
   * optional, whether or not index should be forced when running against SQL Server
   */
  public static final XMLAttributeDeclaration<Boolean> SQLSERVER;

  /** postgresql: optional, whether or not index should be forced when running against PostgreSQL */
  public static final XMLAttributeDeclaration<Boolean> POSTGRESQL =
      XMLNodeMetadataBuilder.attribute("postgresql", Boolean.class).withDefault("false").build();


  static {
    XMLNodeMetadataBuilder builder = new XMLNodeMetadataBuilder();

    // Both flags default to "false", so leaving an attribute out means the index is not forced on
    // that database.
    ORACLE = XMLNodeMetadataBuilder.attribute("oracle", Boolean.class).withDefault("false").build();
    SQLSERVER = XMLNodeMetadataBuilder.attribute("sqlserver", Boolean.class).withDefault("false").build();
  }

  public static String getClassDescription() {
    return "Referred to by: INDEX.  " +
           "Used to force an index to be created when running against 1 or more databases.  " +
           "This is useful because the index generation algorithm can throw away some declared indexes as being redundant and " +
           "1 or more of those indexes may be required to work around an optimizer problem. oracle - optional, whether or not index should be forced when running against Oracle " +
           "sqlserver - optional, whether or not index should be forced when running against SQL Server";
  }

  /**
   * Must match the tag name used in the metadata XML.
   */
  public String getDefaultElementName() {
    return "forceindex";
  }

    /**
     * oracle
     * optional, whether or not index should be forced when running against Oracle
     */
    public boolean isOracle() {
        return Boolean.valueOf(getAttributeValue(ORACLE));
    }

    /**
     * sqlserver
     * optional, whether or not index should be forced when running against SQL Server
     */
    public boolean isSqlserver() {
        return Boolean.valueOf(getAttributeValue(SQLSERVER));
    }

    public boolean isPostgreSQL() {
        return Boolean.valueOf(getAttributeValue(POSTGRESQL));
    }
}
