/*
 * Describes the sqlserver-settings configuration element, which holds a Unicode-columns flag and
 * an optional pair of JDBC trace settings. Validation rejects the element when the parent
 * database's configured type is not sqlserver. It also rejects a trace level given without a trace
 * file, or the reverse. Errors are added to the validation results and are not thrown.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import javax.xml.namespace.QName;

public class SqlserverSettingsXMLNode extends DBMSSettingsXMLNodeBase {
  public final static QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "sqlserver-settings");

  /**
   * Defaults to false, so isUnicodecolumns returns false when the attribute is omitted.
   */
  public final static XMLAttributeDeclaration<Boolean> UNICODECOLUMNS = XMLNodeMetadataBuilder.attribute("unicodecolumns", Boolean.class)
      .withDefault("false")
      .withDescription("Required when starting a new database that exclusively uses Unicode-capable column\n character data types (nvarchar, etc.).\n Ignored if not supported or not relevant.")
      .build();

  /**
   * The trace level and trace file have no defaults and are read as raw strings, which lets the
   * paired check in onValidateSchema test them for null.
   */
  public final static XMLAttributeDeclaration<String> JDBC_TRACE_LEVEL = XMLNodeMetadataBuilder.attribute("jdbc-trace-level", String.class).build();

  public final static XMLAttributeDeclaration<String> JDBC_TRACE_FILE = XMLNodeMetadataBuilder.attribute("jdbc-trace-file", String.class).build();


  public static String getClassDescription() {
    return "Settings for SQL Server";
  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  @Override
  protected void onValidateSchema(SchemaValidationResults results) {
    super.onValidateSchema(results);
    // Compares the parent's configured DbConfigType with sqlserver, casting the parent to
    // DatabaseXMLNode, so the element is expected directly under the database element.
    if (((DatabaseXMLNode) this.getParent()).getDbtype() != DbConfigType.sqlserver) {
      results.addError(new XMLParseError(this, getLocation(),
          new DisplayKey("Java.Database.DBException.SqlserverSettingsCanOnlyBeUsedForSQLServer")));
    }

    // Jdbc trace parameters must be set together.  It is a configuration error to set one but not the other.
    if ((getJdbcTraceLevel() == null) ^ (getJdbcTraceFile() == null)) {
      // The XOR is true only when exactly one value is null. Level without file gives true ^
      // false, so an error is reported, while both absent or both present gives false and no
      // error.
      results.addError(new XMLParseError(this, getLocation(),
          new DisplayKey("Java.Database.DBException.SqlserverSettingsJdbcTrace")));
    }

  }


  public boolean isUnicodecolumns() {
    return getTypedAttributeValue(UNICODECOLUMNS);
  }

  // can be null
  public String getJdbcTraceLevel() {
    return getAttributeValue(JDBC_TRACE_LEVEL);
  }

  // can be null
  public String getJdbcTraceFile() {
    return getAttributeValue(JDBC_TRACE_FILE);
  }
}
