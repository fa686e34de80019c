/*
 * Gives a typed view of a "database" element in the database-config namespace and exposes it as an
 * IConnectionConfig. Static declarations describe the attributes (name and dbtype are required,
 * and the boolean flags have defaults) and the child elements, and the getters and setters read or
 * write them through the PLXMLNode base. Schema validation adds a rule that exactly one of the
 * DBCP and JNDI connection pool children is present. The dbtype value decides which DBMS-specific
 * settings child getDbmsSettings returns.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.connection.IConnectionConfig;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import javax.xml.namespace.QName;

public class DatabaseXMLNode extends PLXMLNode implements IConnectionConfig {

  /**
   * getDefaultQName returns this name.
   */
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "database");

  public static String getClassDescription() {
    return null;
  }

  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class)
      .required()
      .build();

  public static final XMLAttributeDeclaration<String> ENV = XMLNodeMetadataBuilder.attribute("env", String.class)
      .build();

  public static final XMLAttributeDeclaration<DbConfigType> DBTYPE = XMLNodeMetadataBuilder.attribute("dbtype", DbConfigType.class)
      .required()
      .build();

  /**
   * Defaults to false, but isAutoupgrade also returns true when versionchecksonly is set.
   */
  public static final XMLAttributeDeclaration<Boolean> AUTOUPGRADE = XMLNodeMetadataBuilder.attribute("autoupgrade", Boolean.class)
      .withDefault("false")
      .build();

  public static final XMLAttributeDeclaration<Boolean> VERSIONCHECKSONLY = XMLNodeMetadataBuilder.attribute("versionchecksonly", Boolean.class)
      .withDefault("false")
      .build();

  /**
   * This flag and addforeignkeys default to true, while the other boolean flags default to false.
   */
  public static final XMLAttributeDeclaration<Boolean> PRINTCOMMANDS = XMLNodeMetadataBuilder.attribute("printcommands", Boolean.class)
      .withDefault("true")
      .build();

  public static final XMLAttributeDeclaration<Boolean> CHECKER = XMLNodeMetadataBuilder.attribute("checker", Boolean.class)
      .withDefault("false")
      .build();

  public static final XMLAttributeDeclaration<Boolean> ADDFOREIGNKEYS = XMLNodeMetadataBuilder.attribute("addforeignkeys", Boolean.class)
      .withDefault("true")
      .build();

  /**
   * The Databasestatistics and Upgrade children are declared by plain local name, while the other
   * children use their class's ELEMENT_NAME QName.
   */
  public static final XMLChildElementDeclaration<DatabasestatisticsXMLNode> DATABASESTATISTICS = XMLNodeMetadataBuilder.childElement("Databasestatistics", DatabasestatisticsXMLNode.class)
      .build();

  public static final XMLChildElementDeclaration<UpgradeXMLNode> UPGRADE = XMLNodeMetadataBuilder.childElement("Upgrade", UpgradeXMLNode.class)
      .build();

  public static final XMLChildElementDeclaration<LoaderXMLNode> LOADER = XMLNodeMetadataBuilder.childElement(LoaderXMLNode.ELEMENT_NAME, LoaderXMLNode.class)
      .build();

  public static final XMLChildElementDeclaration<DbcpConnectionPoolXMLNode> DBCPCONNECTIONPOOL = XMLNodeMetadataBuilder.childElement(DbcpConnectionPoolXMLNode.ELEMENT_NAME, DbcpConnectionPoolXMLNode.class)
      .withDescription(DbcpConnectionPoolXMLNode.getClassDescription())
      .build();

  public static final XMLChildElementDeclaration<JndiConnectionPoolXMLNode> JNDICONNECTIONPOOL = XMLNodeMetadataBuilder.childElement(JndiConnectionPoolXMLNode.ELEMENT_NAME, JndiConnectionPoolXMLNode.class)
      .withDescription(JndiConnectionPoolXMLNode.getClassDescription())
      .build();

  public static final XMLChildElementDeclaration<Db2SettingsXMLNode> DB2_SETTINGS = XMLNodeMetadataBuilder.childElement(Db2SettingsXMLNode.ELEMENT_NAME, Db2SettingsXMLNode.class)
      .withDescription(Db2SettingsXMLNode.getClassDescription())
      .build();

  public static final XMLChildElementDeclaration<SqlserverSettingsXMLNode> SQL_SERVER_SETTINGS = XMLNodeMetadataBuilder.childElement(SqlserverSettingsXMLNode.ELEMENT_NAME, SqlserverSettingsXMLNode.class)
      .withDescription(SqlserverSettingsXMLNode.getClassDescription())
      .build();

  public static final XMLChildElementDeclaration<OracleSettingsXMLNode> ORACLE_SETTINGS = XMLNodeMetadataBuilder.childElement(OracleSettingsXMLNode.ELEMENT_NAME, OracleSettingsXMLNode.class)
      .withDescription(OracleSettingsXMLNode.getClassDescription())
      .build();

  @Override
  protected void onValidateSchema(
      SchemaValidationResults results) {
    // Base validation runs first and then the pool check, so both sets of errors gather in the
    // same results. A database with neither pool, or with both pools, gets one error located at
    // this element.
    super.onValidateSchema(results);

    if (getDbcpConnectionPool() == null && getJndiConnectionPool() == null) {
      results.addError(new XMLParseError(this, getLocation(), PLDisplayKeys.Java_Database_DBException_EitherDbcpOrJndiConnectionPool));
    } else if (getDbcpConnectionPool() != null && getJndiConnectionPool() != null) {
      results.addError(new XMLParseError(this, getLocation(), PLDisplayKeys.Java_Database_DBException_NotBothDbcpAndJndiConnectionPool));
    }

  }

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  @Override
  public String getName() {
    return getAttributeValue(NAME);
  }

  @Override
  public boolean isDBCPConnectionPool() {
    // Returns true when a DBCP child exists. Once validation has passed, a false result means the
    // JNDI pool is in use.
    return getDbcpConnectionPool() != null;
  }

  public String getEnv() {
    return getAttributeValue(ENV);
  }

  public DbConfigType getDbtype() {
    // Reads the raw string and converts it with Enum.valueOf, which throws
    // IllegalArgumentException for any text that is not exactly the name of a DbConfigType
    // constant.
    return DbConfigType.valueOf(getAttributeValue(DBTYPE));
  }

  public boolean isAutoupgrade() {
    // Version checks count as auto-upgrade: autoupgrade="false" together with
    // versionchecksonly="true" gives true.
    return getTypedAttributeValue(AUTOUPGRADE) || getTypedAttributeValue(VERSIONCHECKSONLY);
  }

  public void setVersionchecksonly(
      Boolean versionchecksonly) {
    // Stores the flag as its string form, so a null argument throws NullPointerException.
    setAttributeValue(VERSIONCHECKSONLY, versionchecksonly.toString());
  }

  public boolean isVersionchecksonly() {
    return getTypedAttributeValue(VERSIONCHECKSONLY);
  }

  public boolean isPrintcommands() {
    return getTypedAttributeValue(PRINTCOMMANDS);
  }

  public boolean isChecker() {
    return getTypedAttributeValue(CHECKER);
  }

  public boolean isAddforeignkeys() {
    return getTypedAttributeValue(ADDFOREIGNKEYS);
  }

  @Override
  public String getCollation() {
    // Requires a DBCP pool child and returns null when that pool has no reset tool parameters.
    DbcpConnectionPoolXMLNode dbcpConnectionPool = getDbcpConnectionPool();
    return dbcpConnectionPool.getResetToolParams() == null ? null : dbcpConnectionPool.getResetToolParams().getCollation();
  }

  public DatabasestatisticsXMLNode getDatabasestatistics() {
    return getChildElement(DATABASESTATISTICS);
  }

  public UpgradeXMLNode getUpgradeXMLNode() {
    UpgradeXMLNode upgradeXMLNode = getChildElement(UPGRADE);
    // When the Upgrade child is absent, this returns a new default node so callers need no null
    // check. This method does not attach that node to the tree; setUpgrade does that.
    return upgradeXMLNode == null ? new UpgradeXMLNode() : upgradeXMLNode;
  }

  public LoaderXMLNode getLoaderXMLNode() {
    LoaderXMLNode loaderXMLNode = getChildElement(LOADER);
    // Falls back to a new default LoaderXMLNode in the same way and does not attach it either.
    return loaderXMLNode == null ? new LoaderXMLNode() : loaderXMLNode;
  }

  @Override
  public DbcpConnectionPoolXMLNode getDbcpConnectionPool() {
    return getChildElement(DBCPCONNECTIONPOOL);
  }

  @Override
  public JndiConnectionPoolXMLNode getJndiConnectionPool() {
    return getChildElement(JNDICONNECTIONPOOL);
  }

  public void setDatabasestatistics(
      DatabasestatisticsXMLNode databasestatisticsXMLNode) {
    // These setters replace the matching child element through the base class.
    setChildElement(DATABASESTATISTICS, databasestatisticsXMLNode);
  }

  public void setUpgrade(
      UpgradeXMLNode upgradeXMLNode) {
    setChildElement(UPGRADE, upgradeXMLNode);
  }

  public void setLoader(
      LoaderXMLNode loaderXMLNode) {
    setChildElement(LOADER, loaderXMLNode);
  }

  @Override
  public DBType getDbType() {
    // Maps the configuration enum to the runtime DBType.
    return DBType.getType(getDbtype());
  }

  public DBMSSettingsXMLNodeBase getDbmsSettings() {
    // Returns the settings child that matches dbtype, which may be null if that child is absent.
    // h2 has no settings and returns null, and any other constant throws IllegalStateException.
    switch (getDbtype()) {
      case db2:
        return getDb2Settings();
      case sqlserver:
        return getSqlserverSettings();
      case oracle:
        return getOracleSettings();
      case h2:
        return null;
      default:
        throw new IllegalStateException("Unknown dbtype: " + getDbtype());
    }
  }

  public Db2SettingsXMLNode getDb2Settings() {
    return getChildElement(DB2_SETTINGS);
  }

  public SqlserverSettingsXMLNode getSqlserverSettings() {
    return getChildElement(SQL_SERVER_SETTINGS);
  }

  public OracleSettingsXMLNode getOracleSettings() {
    return getChildElement(ORACLE_SETTINGS);
  }
}
