/*
 * Maps one database element of the database-config namespace onto typed accessors and exposes it
 * as an IConnectionConfig. Static declarations describe its attributes and child elements, and the
 * getters read them through the PLXMLNode base, turning the dbtype and autoupgrade text into
 * enums. Schema validation requires exactly one connection-pool child, either DBCP or JNDI, and
 * isDBCPConnectionPool and getCollation depend on which one is present. The dbtype value also
 * decides which vendor settings child getDbmsSettings returns.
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

public class DatabaseXMLNode extends PLXMLNode implements IConnectionConfig
{
  /**
   * Qualified name in the shared database-config namespace, which getDefaultQName returns for this
   * element.
   */
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/database-config", "database");


  /**
   * name.
   */
  public static final XMLAttributeDeclaration<String> NAME =
    XMLNodeMetadataBuilder.attribute("name", String.class)
      .required()
      .build();

  public static final XMLAttributeDeclaration<String> ENV =
    XMLNodeMetadataBuilder.attribute("env", String.class)
      .build();

  public static final XMLAttributeDeclaration<DbConfigType> DBTYPE =
    XMLNodeMetadataBuilder.attribute("dbtype", DbConfigType.class)
      .required()
      .build();

  /**
   * The default text manual matches the constant that getAutoUpgrade falls back to when the
   * attribute value is null.
   */
  public static final XMLAttributeDeclaration<AutoUpgradeType> AUTOUPGRADE =
    XMLNodeMetadataBuilder.attribute("autoupgrade", AutoUpgradeType.class)
      .withDefault("manual")
      .build();

  public static final XMLAttributeDeclaration<Boolean> VERSIONCHECKSONLY =
    XMLNodeMetadataBuilder.attribute("versionchecksonly", Boolean.class)
    .withDefault("false")
    .build();

  public static final XMLAttributeDeclaration<Boolean> PRINTCOMMANDS =
    XMLNodeMetadataBuilder.attribute("printcommands", Boolean.class)
    .withDefault("true")
    .build();

  public static final XMLAttributeDeclaration<Boolean> CHECKER =
    XMLNodeMetadataBuilder.attribute("checker", Boolean.class)
    .withDefault("false")
    .build();

  public static final XMLAttributeDeclaration<Boolean> ADDFOREIGNKEYS =
    XMLNodeMetadataBuilder.attribute("addforeignkeys", Boolean.class)
    .withDefault("true")
    .build();

  public static final XMLChildElementDeclaration<DatabasestatisticsXMLNode> DATABASESTATISTICS =
    XMLNodeMetadataBuilder.childElement("Databasestatistics", DatabasestatisticsXMLNode.class)
      .build();

  public static final XMLChildElementDeclaration<UpgradeXMLNode> UPGRADE =
    XMLNodeMetadataBuilder.childElement("Upgrade", UpgradeXMLNode.class)
      .build();

  public static final XMLChildElementDeclaration<LoaderXMLNode> LOADER =
    XMLNodeMetadataBuilder.childElement(LoaderXMLNode.ELEMENT_NAME, LoaderXMLNode.class)
      .build();

  public static final XMLChildElementDeclaration<DbcpConnectionPoolXMLNode> DBCPCONNECTIONPOOL =
    XMLNodeMetadataBuilder.childElement(DbcpConnectionPoolXMLNode.ELEMENT_NAME, DbcpConnectionPoolXMLNode.class)
      .withDescription(DbcpConnectionPoolXMLNode.getClassDescription())
      .build();

  public static final XMLChildElementDeclaration<JndiConnectionPoolXMLNode> JNDICONNECTIONPOOL =
    XMLNodeMetadataBuilder.childElement(JndiConnectionPoolXMLNode.ELEMENT_NAME, JndiConnectionPoolXMLNode.class)
      .withDescription(JndiConnectionPoolXMLNode.getClassDescription())
      .build();

  public static final XMLChildElementDeclaration<SqlserverSettingsXMLNode> SQL_SERVER_SETTINGS =
    XMLNodeMetadataBuilder.childElement(SqlserverSettingsXMLNode.ELEMENT_NAME, SqlserverSettingsXMLNode.class)
      .withDescription(SqlserverSettingsXMLNode.getClassDescription())
      .build();

  public static final XMLChildElementDeclaration<OracleSettingsXMLNode> ORACLE_SETTINGS =
    XMLNodeMetadataBuilder.childElement(OracleSettingsXMLNode.ELEMENT_NAME, OracleSettingsXMLNode.class)
      .withDescription(OracleSettingsXMLNode.getClassDescription())
      .build();

  public static String getClassDescription()
  {
    return null;
  }

  @Override
  protected void onValidateSchema( SchemaValidationResults results )
  {
    super.onValidateSchema( results );
    // Counts the pool children that are present, and exactly one must exist. With both pools the
    // count is 2 and with neither it is 0, and either case adds the error.
    int dataSourceCnt = 0;
    if( getDbcpConnectionPoolXMLNode() != null )
    {
      dataSourceCnt++;
    }
    if( getJndiConnectionPoolXMLNode() != null )
    {
      dataSourceCnt++;
    }
    if (dataSourceCnt != 1) {
      results.addError(new XMLParseError(this, getLocation(), new DisplayKey("Java.Database.DBException.OnlyOneConnectionPoolElement")));
    }
  }

  @Override
  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  @Override
  public String getDbName()
  {
    return getAttributeValue(NAME);
  }

  @Override
  public boolean isDBCPConnectionPool()
  {
    // True only when a DBCP pool child exists. Once validation has passed, false means the JNDI
    // pool is the one configured.
    return getDbcpConnectionPoolXMLNode() != null;
  }

  public String getEnv()
  {
    return getAttributeValue(ENV);
  }

  public DbConfigType getDbtype()
  {
    // valueOf matches the text against constant names exactly and is case-sensitive. So
    // dbtype="oracle" gives oracle, "Oracle" throws IllegalArgumentException, and a null value
    // throws NullPointerException.
    return DbConfigType.valueOf(getAttributeValue(DBTYPE));
  }

  public AutoUpgradeType getAutoUpgrade()
  {
    String attributeValue = getAttributeValue(AUTOUPGRADE);
    return attributeValue != null ? AutoUpgradeType.valueOf( attributeValue ) : AutoUpgradeType.manual;
  }

  public void setVersionchecksonly( Boolean versionchecksonly )
  {
    // Stores the flag in its string form, so a null argument throws NullPointerException from
    // toString.
    setAttributeValue(VERSIONCHECKSONLY, versionchecksonly.toString());
  }

  public boolean isVersionchecksonly()
  {
    // The returned Boolean is unboxed to boolean, so a null result would throw
    // NullPointerException. The three getters below unbox the same way.
    return getTypedAttributeValueNotSafe(VERSIONCHECKSONLY);
  }

  public boolean isPrintcommands()
  {
    return getTypedAttributeValueNotSafe(PRINTCOMMANDS);
  }

  public boolean isChecker()
  {
    return getTypedAttributeValueNotSafe(CHECKER);
  }

  public boolean isAddforeignkeys()
  {
    return getTypedAttributeValueNotSafe(ADDFOREIGNKEYS);
  }

  @Override
  public String getCollation() {
    // Collation comes only from the DBCP pool's reset-tool parameters. A JNDI configuration, or a
    // DBCP pool without that child, yields null.
    String collation = null;
    DbcpConnectionPoolXMLNode dbcpConnectionPool = getDbcpConnectionPoolXMLNode();
    if (dbcpConnectionPool != null) {
      ResetToolParamsXMLNode resetToolParams = dbcpConnectionPool.getResetToolParams();
      collation = resetToolParams == null ? null : resetToolParams.getCollation();
    }
    return collation;
  }

  public DatabasestatisticsXMLNode getDatabasestatistics()
  {
    return getChildElement( DATABASESTATISTICS );
  }

  public UpgradeXMLNode getUpgradeXMLNode()
  {
    UpgradeXMLNode upgradeXMLNode = getChildElement( UPGRADE );
    // Returns a new empty node instead of null when the child is absent. This method does not
    // attach it, so settings made on it are not kept unless they are passed to setUpgrade.
    return upgradeXMLNode == null ? new UpgradeXMLNode() : upgradeXMLNode;
  }

  public LoaderXMLNode getLoaderXMLNode()
  {
    LoaderXMLNode loaderXMLNode = getChildElement( LOADER );
    // Same fallback as getUpgradeXMLNode. The new loader node stays detached unless it is passed
    // to setLoader.
    return loaderXMLNode == null ? new LoaderXMLNode() : loaderXMLNode;
  }

  @Override
  public DbcpConnectionPoolXMLNode getDbcpConnectionPoolXMLNode()
  {
    return getChildElement( DBCPCONNECTIONPOOL );
  }

  @Override
  public JndiConnectionPoolXMLNode getJndiConnectionPoolXMLNode()
  {
    return getChildElement( JNDICONNECTIONPOOL );
  }

  public void setDatabasestatistics( DatabasestatisticsXMLNode databasestatisticsXMLNode )
  {
    setChildElement( DATABASESTATISTICS, databasestatisticsXMLNode );
  }

  public void setUpgrade( UpgradeXMLNode upgradeXMLNode )
  {
    setChildElement( UPGRADE, upgradeXMLNode );
  }

  public void setLoader(LoaderXMLNode loaderXMLNode) {
    setChildElement( LOADER, loaderXMLNode );
  }

  @Override
  public DBType getDbType()
  {
    // Converts the configured enum through DBType.getType and inherits getDbtype's exceptions for
    // a missing or unknown value.
    return DBType.getType(getDbtype());
  }

  public DBMSSettingsXMLNodeBase getDbmsSettings() {
    // Each getDbtype call parses the attribute again. h2 and postgresql have no settings child and
    // return null, while sqlserver and oracle return their own child, which is itself null when
    // absent.
    switch (getDbtype()) {
      case h2:
      case postgresql:
        return null;
      case sqlserver:
        return getSqlserverSettings();
      case oracle:
        return getOracleSettings();
      default:
        // Reached only if a constant is added to DbConfigType without a matching case here.
        throw new IllegalStateException("Unknown dbtype: " + getDbtype());
    }
  }

  public SqlserverSettingsXMLNode getSqlserverSettings() {
    return getChildElement( SQL_SERVER_SETTINGS );
  }

  public OracleSettingsXMLNode getOracleSettings() {
    return getChildElement( ORACLE_SETTINGS );
  }

}
