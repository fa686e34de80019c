/*
 * Describes the reset-tool-params configuration element and checks at schema validation that its
 * attributes suit the database type. The database type is read from the element two levels up,
 * which is cast to DatabaseXMLNode. Collation is accepted only for H2 or SQL Server, and the
 * system username and password only for Oracle or PostgreSQL. Each mismatch adds an error to the
 * results and does not throw.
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

public class ResetToolParamsXMLNode extends PLXMLNode {

  public final static QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "reset-tool-params");

  /**
   * Optional, with no default, so getCollation returns null when the attribute is absent, and the
   * validation below treats null as "not used".
   */
  public static final XMLAttributeDeclaration<String> COLLATION = XMLNodeMetadataBuilder.attribute("collation", String.class)
      .withDescription("Used in the DBResetTool (dropdb) when creating a new SQL Server or H2 database.\nFor SQL Server, sets the " +
          "database collation to a Windows or SQL collation name.\nFor H2, sets Java collation.")
      .build();

  public static final XMLAttributeDeclaration<String> SYSTEM_USERNAME = XMLNodeMetadataBuilder.attribute("system-username", String.class)
      .withDescription("Specifies the system username for Oracle or PostgreSQL.").build();

  public static final XMLAttributeDeclaration<String> SYSTEM_PASSWORD = XMLNodeMetadataBuilder.attribute("system-password", String.class)
      .withDescription("Specifies the system password for Oracle or PostgreSQL.").build();

  public static final XMLAttributeDeclaration<String> ORACLE_TNSNAMES = XMLNodeMetadataBuilder.attribute("oracle-tnsnames", String.class)
      .withDescription("For Oracle, specifies the tnsnames. Only used when dbtype=\"oracle\"").build();


  public static String getClassDescription() {
    return "Parameters to pass to Elnovio's reset tool. "
        + "The reset tool is only available for datasources that use Elnovio's implementation of connection pool.";
  }

  @Override
  protected void onValidateSchema(SchemaValidationResults results) {
    // The superclass validation runs first, so the type checks below only add to the errors it has
    // already reported.
    super.onValidateSchema(results);
    // The type lookup chains parent, grandparent and getDbType with no null checks, so both rules
    // below are skipped together when any link is missing.
    try {
      // Check that collation is being used only when the database type is H2 or MSSQL.
      DBType dbtype = ((DatabaseXMLNode) ((PLXMLNode) this.getParent()).getParent()).getDbType();
      // Example: collation="Latin1_General_CI_AS" under a database of type oracle reports an
      // error, while the same value under sqlserver or h2 passes.
      if ((getCollation() != null) && !(dbtype.isH2() || dbtype.isSQLServer())) {
        results.addError(new XMLParseError(this, getLocation(),
            new DisplayKey("Java.Database.Configuration.CollationAttributeValidForSQLServerAndH2Only")));
      }

      // Check that system username and password is being used only with the right database type
      if ((getSystemPassword() != null || getSystemUsername() != null) && !(dbtype.isOracle() || dbtype.isPostgreSQL())) {
        // Either attribute alone is enough to trigger the error. For example, a system-username
        // with no password under an H2 database still reports it.
        results.addError(new XMLParseError(this, getLocation(),
            new DisplayKey("Java.Database.Configuration.SystemUserNameAndPasswordNotValidForDBType")));
      }
    } catch (NullPointerException e) {
      // missing parent or database type: skip these checks
    }
  }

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
