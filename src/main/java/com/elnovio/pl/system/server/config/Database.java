/*
 * Exposes the database configuration element as typed getters and setters over declared attributes
 * and child elements, all read and written through the PLXMLNode base. Boolean and enum getters
 * parse the stored attribute text, with defaults carried by the declarations. The connection
 * helpers rebuild a Properties object from the param children on every call, and both isConfigured
 * and getJdbcUrl key off the jdbcURL entry in it. getDbType passes the parsed dbtype through the
 * same-named enum in the database subpackage before handing it to DBType.getType.
 */
package com.elnovio.pl.system.server.config;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;
import java.util.Properties;

import javax.xml.namespace.QName;

/**
 * Binds the <database> element of the config namespace. Connection settings come from the nested
 * param children, not from attributes. The connection layer now reads its settings from
 * database-config.xml (DatabaseXMLNode), so this node no longer serves as its IConnectionConfig.
 */
public class Database extends PLXMLNode
{
  /**
   * Qualified name reported by getDefaultQName: the config namespace plus the local name database.
   */
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/config", "database");

  static public String getClassDescription() {
    return null;
  }

  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).required().build();
  /**
   * The nmtoken subtype limits the driver value to a single XML name token, with no whitespace.
   */
  public static final XMLAttributeDeclaration<String> DRIVER = XMLNodeMetadataBuilder.attribute("driver", String.class).required().asSubType("nmtoken").build();
  public static final XMLAttributeDeclaration<String> ENV = XMLNodeMetadataBuilder.attribute("env", String.class).build();
  /**
   * Read back by getDbtype through DbConfigType.valueOf, so the text must match a constant name
   * exactly, in lower case such as oracle or h2.
   */
  public static final XMLAttributeDeclaration<DbConfigType> DBTYPE = XMLNodeMetadataBuilder.attribute("dbtype", DbConfigType.class).required().build();
  /**
   * Defaults are given as text and parsed by the boolean getters below. Autoupgrade, checker and
   * automaticallycreatetablespaces default to false, and the other three in this group default to
   * true.
   */
  public static final XMLAttributeDeclaration<Boolean> AUTOUPGRADE = XMLNodeMetadataBuilder.attribute("autoupgrade", Boolean.class).withDefault("false").build();
  public static final XMLAttributeDeclaration<Boolean> PRINTCOMMANDS = XMLNodeMetadataBuilder.attribute("printcommands", Boolean.class).withDefault("true").build();
  public static final XMLAttributeDeclaration<Boolean> CHECKER = XMLNodeMetadataBuilder.attribute("checker", Boolean.class).withDefault("false").build();
  public static final XMLAttributeDeclaration<Boolean> ADDFOREIGNKEYS = XMLNodeMetadataBuilder.attribute("addforeignkeys", Boolean.class).withDefault("true").build();
  public static final XMLAttributeDeclaration<Boolean> VERIFYSCHEMA = XMLNodeMetadataBuilder.attribute("verifyschema", Boolean.class).withDefault("true").build();
  public static final XMLAttributeDeclaration<Boolean> AUTOMATICALLYCREATETABLESPACES = XMLNodeMetadataBuilder.attribute("automaticallycreatetablespaces", Boolean.class).withDefault("false").build();
  public static final XMLAttributeDeclaration<String> PASSWORD_FILE = XMLNodeMetadataBuilder.attribute("passwordFile", String.class).build();
  public static final XMLAttributeDeclaration<String> COLLATION = XMLNodeMetadataBuilder.attribute("collation", String.class).withDescription("For upgrading or creating a Elnovio Oracle database, sets NLS_SORT to this collation\nfor the database user session, overriding what would be set from DefaultApplicationLocale.\nUsed when creating a new SQL Server or H2 database.\nFor SQL Server, sets Windows or SQL collation name.  For H2, sets Java collation.\n").build();
  /**
   * Has no default, unlike the boolean attributes above it.
   */
  public static final XMLAttributeDeclaration<Boolean> UNICODECOLUMNS = XMLNodeMetadataBuilder.attribute("unicodecolumns", Boolean.class).withDescription("Required when starting a new database that exclusively uses Unicode-capable column characater data types (nvarchar, etc.).\nIgnored if not supported or not relevant.  Currently used only for SQL Server.").build();

  /**
   * List declarations allow repeated children, while the element declarations below are read and
   * set as a single child each.
   */
  public static final XMLChildListDeclaration<Param> PARAMS = XMLNodeMetadataBuilder.childList("param", Param.class).build();
  public static final XMLChildListDeclaration<Tablespacemapping> TABLESPACEMAPPINGS = XMLNodeMetadataBuilder.childList("tablespacemapping", Tablespacemapping.class).build();
  public static final XMLChildElementDeclaration<Databasestatistics> DATABASESTATISTICS = XMLNodeMetadataBuilder.childElement("Databasestatistics", Databasestatistics.class).build();
  public static final XMLChildElementDeclaration<Upgrade> UPGRADE = XMLNodeMetadataBuilder.childElement("Upgrade", Upgrade.class).build();
  public static final XMLChildElementDeclaration<Sqlserverddloptions> SQLSERVERDDLOPTIONS = XMLNodeMetadataBuilder.childElement("sqlserverddloptions", Sqlserverddloptions.class).build();
  public static final XMLChildElementDeclaration<Oracleddloptions> ORACLEDDLOPTIONS = XMLNodeMetadataBuilder.childElement("oracleddloptions", Oracleddloptions.class).build();
  public static final XMLChildListDeclaration<Tablegroup> TABLEGROUPS = XMLNodeMetadataBuilder.childList("tablegroup", Tablegroup.class).build();

  //-----------------------------------------------------------------------------
  // Property getters
  //-----------------------------------------------------------------------------

  public String getName() {
    return getAttributeValue(NAME);
  }

  public String getDriver() {
    return getAttributeValue(DRIVER);
  }

  public String getEnv() {
    return getAttributeValue(ENV);
  }

  public DbConfigType getDbtype() {
    // Enum.valueOf throws IllegalArgumentException for text that names no constant, and
    // NullPointerException if the value is absent.
    return DbConfigType.valueOf(getAttributeValue(DBTYPE));
  }

  public boolean isAutoupgrade() {
    // Boolean.valueOf yields true only for the text true in any letter case; any other text, or
    // null, gives false.
    return Boolean.valueOf(getAttributeValue(AUTOUPGRADE)).booleanValue();
  }

  public boolean isPrintcommands() {
    return Boolean.valueOf(getAttributeValue(PRINTCOMMANDS));
  }

  public boolean isChecker() {
    return Boolean.valueOf(getAttributeValue(CHECKER));
  }

  public boolean isAddforeignkeys() {
    return Boolean.valueOf(getAttributeValue(ADDFOREIGNKEYS));
  }

  public boolean isVerifyschema() {
    return Boolean.valueOf(getAttributeValue(VERIFYSCHEMA));
  }

  public boolean isAutomaticallycreatetablespaces() {
    return Boolean.valueOf(getAttributeValue(AUTOMATICALLYCREATETABLESPACES));
  }

  public String getPasswordFile() {
    return getAttributeValue(PASSWORD_FILE);
  }

  public String getCollation() {
    return getAttributeValue(COLLATION);
  }

  public boolean isUnicodecolumns() {
    // With no default declared, an absent attribute can only read as false here, since
    // Boolean.valueOf gives false for null.
    return Boolean.valueOf(getAttributeValue(UNICODECOLUMNS));
  }

  public List<Param> getParams() {
    return getChildList(PARAMS);
  }

  public List<Tablespacemapping> getTablespacemappings() {
    return getChildList(TABLESPACEMAPPINGS);
  }

  public List<Tablegroup> getTablegroups() {
    return getChildList(TABLEGROUPS);
  }

  public Databasestatistics getDatabasestatistics() {
    return getChildElement(DATABASESTATISTICS);
  }

  public Upgrade getUpgrade() {
    return getChildElement(UPGRADE);
  }

  public Sqlserverddloptions getSqlserverDDLOptions() {
    return getChildElement(SQLSERVERDDLOPTIONS);
  }

  public Oracleddloptions getOracleDDLOptions() {
    return getChildElement(ORACLEDDLOPTIONS);
  }

  //-----------------------------------------------------------------------------
  // Property mutators
  //-----------------------------------------------------------------------------

  public void addParam(Param param) {
    // Unlike the single-child setters, this appends through the generic addChild without naming
    // the PARAMS declaration.
    addChild(param);
  }

  public void addTablegroup(Tablegroup tablegroup) {
    addChild(tablegroup);
  }

  public void setDatabasestatistics(Databasestatistics stats) {
    setChildElement(DATABASESTATISTICS, stats);
  }

  public void setUnicodecolumns(boolean unicodeColumns) {
    // Stored as the text true or false, which isUnicodecolumns parses back.
    setAttributeValue(UNICODECOLUMNS, String.valueOf(unicodeColumns));
  }

  public void setSqlserverDDLOptions(Sqlserverddloptions ddlopts) {
    setChildElement(SQLSERVERDDLOPTIONS, ddlopts);
  }

  public void setOracleDDLOptions(Oracleddloptions ddlopts) {
    setChildElement(ORACLEDDLOPTIONS, ddlopts);
  }

  public void setEnv(String env) {
    setAttributeValue(ENV, env);
  }

  public void removeParam(Param param) {
    removeChildElement(param);
  }


  // -------- connection settings

  public DBType getDbType() {
    // Goes through getDbtype, so unknown dbtype text fails here in the same way. The config form
    // has no "rac" value, so rac also fails here.
    return DBType.getType(com.elnovio.pl.system.server.config.database.DbConfigType.valueOf(getDbtype().name()));
  }

  /**
   * Returns the name of the parameter key, not the data source name itself.
   */
  public String getJndiDataSourcePropertyName() {
    return "jndi.datasource.name";
  }

  public Properties getParameters() {
    // A new object is built on each call, so edits to the returned Properties never reach the XML.
    Properties props = new Properties();
    for (Param param : this.getParams()) {
      // A later param with the same name replaces an earlier one. Because Properties is a
      // Hashtable, a param with a null name or value throws NullPointerException.
      props.setProperty(param.getName(),param.getValue());
    }

    return props;
  }

  public boolean isConfigured() {
    // Only the presence of the key counts: a jdbcURL param makes this true whatever its value.
    return getParameters().containsKey("jdbcURL");
  }

  public boolean isUnicode() {
    // Forwards to the attribute getter, so it is false whenever unicodecolumns is missing.
    return isUnicodecolumns();
  }
  public String getJdbcUrl() {
    // Builds the properties fresh and delegates, so the missing-key error below applies here too.
    return getJdbcUrl(getParameters());
  }

  public String getJdbcUrl(Properties dbProps) {
    String value = dbProps.getProperty("jdbcURL");
    // A missing jdbcURL is an error rather than a null result. The exception carries the parameter
    // name and the database element name for the display message.
    if (value == null) {
      throw new DBException(new DisplayKey("Java.Database.DBException.ParameterMustBeSet"), "jdbcURL","database" );
    }
    return value;
  }
}
