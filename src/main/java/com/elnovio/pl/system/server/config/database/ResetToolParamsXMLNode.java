/*
 * Holds optional parameters for the database reset tool, read from a reset-tool-params element
 * beneath a connection pool element. Validation checks each attribute against the database type
 * found two levels up: collation is allowed only for SQL Server and H2, and the system username
 * and password only for Oracle.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import javax.xml.namespace.QName;

public class ResetToolParamsXMLNode extends PLXMLNode  {

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "reset-tool-params");
  public static final XMLAttributeDeclaration<String> COLLATION = XMLNodeMetadataBuilder.attribute("collation", String.class)
      .withDescription("Used in the DBResetTool (dropdb) when creating a new SQL Server or H2 database.\n" +
          "For SQL Server, sets the database collation to a Windows or SQL collation name.\n" +
          "For H2, sets Java collation.")
      .build();
  public static final XMLAttributeDeclaration<String> SYSTEM_USERNAME = XMLNodeMetadataBuilder.attribute("system-username", String.class)
                .withDescription("Specifies the system username for Oracle.")
                .build();
  public static final XMLAttributeDeclaration<String> SYSTEM_PASSWORD = XMLNodeMetadataBuilder.attribute("system-password", String.class)
                .withDescription("Specifies the system password for Oracle.")
                .build();
  public static final XMLAttributeDeclaration<String> ORACLE_TNSNAMES = XMLNodeMetadataBuilder.attribute("oracle-tnsnames", String.class)
                .withDescription("For Oracle, specifies the tnsnames. Only used when dbtype=\"oracle\"")
                .build();

  static public String getClassDescription() {
    return "Parameters to pass to Elnovio's reset tool. The reset tool is only available for datasources that use Elnovio's implementation of connection pool.";
  }

  @Override
  protected void onValidateSchema(SchemaValidationResults results) {
    super.onValidateSchema(results);

    try {
      // The node sits under a pool element, which sits under the database element, so the
      // grandparent is cast to DatabaseXMLNode to learn the type. Any NullPointerException raised
      // in this block, not only one from a missing parent, ends it and skips the checks that
      // remain.
      DBType dbtype = ((DatabaseXMLNode) getParent().getParent()).getDbType();
      // For example, a collation with dbtype oracle or postgresql adds an error, while with h2 it
      // passes.
      if (getCollation() != null && !(dbtype.isH2() || dbtype.isSQLServer())) {
        results.addError(new XMLParseError(this, getLocation(),
          new DisplayKey("Java.Database.Configuration.CollationAttributeValidForSQLServerAndH2Only")));
      }
      // Either credential alone is enough to add the error for a non-Oracle database.
      if ((getSystemPassword() != null || getSystemUsername() != null) && !dbtype.isOracle()) {
        results.addError(new XMLParseError(this, getLocation(),
          new DisplayKey("Java.Database.Configuration.SystemUserNameAndPasswordNotValidForDBType")));
      }
    } catch (NullPointerException e) {
      // getParent() is null; skip these checks.
    }
  }

  /**
   * Get the default tag name for the element representing this XMLNode
   *
   * @return QName of this object
   */
  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getCollation() {
    return getTypedAttributeValue(COLLATION);
  }

  public String getSystemUsername() {
    return getTypedAttributeValue(SYSTEM_USERNAME);
  }

  public String getSystemPassword() {
    return getTypedAttributeValue(SYSTEM_PASSWORD);
  }

}
