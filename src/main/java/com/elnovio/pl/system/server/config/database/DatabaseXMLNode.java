/*
 * Represents the database element of the database configuration XML as a typed node: static
 * declarations describe its attributes and child elements, and the getters read them through the
 * inherited PLXMLNode accessors. Schema validation adds a rule the declarations do not express,
 * that exactly one of the DBCP and JNDI connection pool children is present. The dbtype attribute
 * drives derived values: getDbType maps it to a DBType, and getDbmsSettings picks the matching
 * vendor settings child. Upgrade and loader lookups return a new default node when their child is
 * absent, while the other child getters return null.
 */
package com.elnovio.pl.system.server.config.database;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.connection.IConnectionConfig;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import javax.xml.namespace.QName;

public class DatabaseXMLNode extends PLXMLNode implements IConnectionConfig {

  /**
   * Namespace-qualified tag returned by getDefaultQName; the reset-tool-params and upgrade node
   * classes use the same namespace.
   */
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "database");
  /**
   * Only name and dbtype are marked required; the other attributes either carry a default given as
   * a string or, like env, have neither a default nor the required mark.
   */
  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).required().build();
  public static final XMLAttributeDeclaration<String> ENV = XMLNodeMetadataBuilder.attribute("env", String.class).build();
  public static final XMLAttributeDeclaration<DbConfigType> DBTYPE = XMLNodeMetadataBuilder.attribute("dbtype", DbConfigType.class).required().build();
  /**
   * The default text manual matches the fallback that getAutoUpgrade applies when no value is
   * read.
   */
  public static final XMLAttributeDeclaration<AutoUpgradeType> AUTOUPGRADE = XMLNodeMetadataBuilder.attribute("autoupgrade", AutoUpgradeType.class).withDefault("manual").build();
  public static final XMLAttributeDeclaration<Boolean> VERSIONCHECKSONLY = XMLNodeMetadataBuilder.attribute("versionchecksonly", Boolean.class).withDefault("false").build();
  public static final XMLAttributeDeclaration<Boolean> PRINTCOMMANDS = XMLNodeMetadataBuilder.attribute("printcommands", Boolean.class).withDefault("true").build();
  public static final XMLAttributeDeclaration<Boolean> CHECKER = XMLNodeMetadataBuilder.attribute("checker", Boolean.class).withDefault("false").build();
  public static final XMLAttributeDeclaration<Boolean> ADDFOREIGNKEYS = XMLNodeMetadataBuilder.attribute("addforeignkeys", Boolean.class).withDefault("true").build();
  /**
   * The first two children are declared by plain local names, and the rest by the ELEMENT_NAME
   * constants of their node classes.
   */
  public static final XMLChildElementDeclaration<DatabasestatisticsXMLNode> DATABASESTATISTICS = XMLNodeMetadataBuilder.childElement("Databasestatistics", DatabasestatisticsXMLNode.class).build();
  public static final XMLChildElementDeclaration<UpgradeXMLNode> UPGRADE = XMLNodeMetadataBuilder.childElement("Upgrade", UpgradeXMLNode.class).build();
  public static final XMLChildElementDeclaration<LoaderXMLNode> LOADER = XMLNodeMetadataBuilder.childElement(LoaderXMLNode.ELEMENT_NAME, LoaderXMLNode.class).build();
  /**
   * The DBCP and JNDI pools are alternatives, and onValidateSchema requires exactly one of them.
   */
  public static final XMLChildElementDeclaration<DbcpConnectionPoolXMLNode> DBCPCONNECTIONPOOL = XMLNodeMetadataBuilder.childElement(DbcpConnectionPoolXMLNode.ELEMENT_NAME, DbcpConnectionPoolXMLNode.class).withDescription(DbcpConnectionPoolXMLNode.getClassDescription()).build();
  public static final XMLChildElementDeclaration<JndiConnectionPoolXMLNode> JNDICONNECTIONPOOL = XMLNodeMetadataBuilder.childElement(JndiConnectionPoolXMLNode.ELEMENT_NAME, JndiConnectionPoolXMLNode.class).withDescription(JndiConnectionPoolXMLNode.getClassDescription()).build();
  /**
   * Only the vendor settings child matching the dbtype is returned by getDbmsSettings.
   */
  public static final XMLChildElementDeclaration<SqlserverSettingsXMLNode> SQL_SERVER_SETTINGS = XMLNodeMetadataBuilder.childElement(SqlserverSettingsXMLNode.ELEMENT_NAME, SqlserverSettingsXMLNode.class).withDescription(SqlserverSettingsXMLNode.getClassDescription()).build();
  public static final XMLChildElementDeclaration<OracleSettingsXMLNode> ORACLE_SETTINGS = XMLNodeMetadataBuilder.childElement(OracleSettingsXMLNode.ELEMENT_NAME, OracleSettingsXMLNode.class).withDescription(OracleSettingsXMLNode.getClassDescription()).build();

  static public String getClassDescription() {
    return null;
  }

  @Override
  protected void onValidateSchema(SchemaValidationResults results) {
    // The inherited declaration checks run first. The pool children are then counted so that both
    // zero and two are rejected: a database with both a DBCP and a JNDI pool reaches a count of 2
    // and gets one error.
    super.onValidateSchema(results);
    int dataSourceCnt = 0;
    if (getDbcpConnectionPoolXMLNode() != null) {
      dataSourceCnt++;
    }
    if (getJndiConnectionPoolXMLNode() != null) {
      dataSourceCnt++;
    }

    if (dataSourceCnt != 1) {
      results.addError(new XMLParseError(this, getLocation(),
          new DisplayKey("Java.Database.DBException.OnlyOneConnectionPoolElement")));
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

  public String getDbName() {
    return getAttributeValue(NAME);
  }

  /**
   * Because validation allows exactly one pool, false here means the JNDI pool is the one in use
   * in a valid configuration.
   */
  public boolean isDBCPConnectionPool() {
    return getDbcpConnectionPoolXMLNode() != null;
  }

  public String getEnv() {
    return getAttributeValue(ENV);
  }

  public DbConfigType getDbtype() {
    // The attribute text is turned into the enum by name through Enum.valueOf, so it must match a
    // constant exactly, such as oracle; any other text throws IllegalArgumentException.
    return DbConfigType.valueOf(getAttributeValue(DBTYPE));
  }

  public AutoUpgradeType getAutoUpgrade() {
    String attributeValue = getAttributeValue(AUTOUPGRADE);
    // An absent value falls back to manual, and a present value must name an AutoUpgradeType
    // constant exactly.
    return attributeValue != null ? AutoUpgradeType.valueOf(attributeValue) : AutoUpgradeType.manual;
  }

  public void setVersionchecksonly(final Boolean versionchecksonly) {
    // The flag is stored as its string form; a null argument throws NullPointerException from
    // toString.
    setAttributeValue(VERSIONCHECKSONLY, versionchecksonly.toString());
  }

  public boolean isVersionchecksonly() {
    return getTypedAttributeValueNotSafe(VERSIONCHECKSONLY);
  }

  public boolean isPrintcommands() {
    return getTypedAttributeValueNotSafe(PRINTCOMMANDS);
  }

  public boolean isChecker() {
    return getTypedAttributeValueNotSafe(CHECKER);
  }

  public boolean isAddforeignkeys() {
    return getTypedAttributeValueNotSafe(ADDFOREIGNKEYS);
  }

  public DatabasestatisticsXMLNode getDatabasestatistics() {
    return getChildElement(DATABASESTATISTICS);
  }

  public UpgradeXMLNode getUpgradeXMLNode() {
    UpgradeXMLNode upgradeXMLNode = getChildElement(UPGRADE);
    // When no upgrade child exists, a new UpgradeXMLNode with its defaults is returned. It is not
    // passed to setChildElement, so setUpgrade is needed to store one on this node.
    return upgradeXMLNode == null ? new UpgradeXMLNode() : upgradeXMLNode;
  }

  public LoaderXMLNode getLoaderXMLNode() {
    LoaderXMLNode loaderXMLNode = getChildElement(LOADER);
    // Same fallback as getUpgradeXMLNode: a new LoaderXMLNode takes the place of an absent loader
    // child.
    return loaderXMLNode == null ? new LoaderXMLNode() : loaderXMLNode;
  }

  public DbcpConnectionPoolXMLNode getDbcpConnectionPoolXMLNode() {
    return getChildElement(DBCPCONNECTIONPOOL);
  }

  public JndiConnectionPoolXMLNode getJndiConnectionPoolXMLNode() {
    return getChildElement(JNDICONNECTIONPOOL);
  }

  public void setDatabasestatistics(final DatabasestatisticsXMLNode databasestatisticsXMLNode) {
    setChildElement(DATABASESTATISTICS, databasestatisticsXMLNode);
  }

  public void setUpgrade(final UpgradeXMLNode upgradeXMLNode) {
    setChildElement(UPGRADE, upgradeXMLNode);
  }

  public void setLoader(final LoaderXMLNode loaderXMLNode) {
    setChildElement(LOADER, loaderXMLNode);
  }

  public String getCollation() {
    // Collation comes only from the reset-tool-params of a DBCP pool, so a JNDI-pooled database,
    // or a DBCP pool without that child, yields null.
    String collation = null;
    DbcpConnectionPoolXMLNode dbcpConnectionPool = getDbcpConnectionPoolXMLNode();
    if (dbcpConnectionPool != null) {
      ResetToolParamsXMLNode resetToolParams = dbcpConnectionPool.getResetToolParams();
      collation = resetToolParams == null ? null : resetToolParams.getCollation();
    }
    return collation;
  }

  public DBType getDbType() {
    // Maps the config enum onto the DBType that the validation in ResetToolParamsXMLNode and
    // UpgradeXMLNode reads through their parent chain.
    return DBType.getType(getDbtype());
  }

  public DBMSSettingsXMLNodeBase getDbmsSettings() {
    // The throw after the switch is reached only for a constant not listed here, because each of
    // the four current DbConfigType values returns inside the switch.
    switch (getDbtype()) {
      case sqlserver: return getSqlserverSettings();
      case oracle: return getOracleSettings();
      // H2 and PostgreSQL have no settings element, so callers must handle null.
      case h2: return null;
      case postgresql: return null;
    }
    throw new IllegalStateException("Unknown dbtype: " + getDbtype());
  }

  public SqlserverSettingsXMLNode getSqlserverSettings() {
    return getChildElement(SQL_SERVER_SETTINGS);
  }

  public OracleSettingsXMLNode getOracleSettings() {
    return getChildElement(ORACLE_SETTINGS);
  }

}
