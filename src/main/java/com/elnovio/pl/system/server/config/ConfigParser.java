/*
 * Turns configuration XML, from files, streams or strings, into typed node trees and rejects any
 * tree that fails schema validation. The general parser maps element names to classes in Config's
 * package. The database parser maps hyphenated names to classes with an XMLNode suffix in
 * DatabaseConfigXMLNode's package, with "-ids-" special-cased. The stream-based config and
 * database-config paths first run the content through the external property substitutor when one
 * exists. Otherwise they log an error and parse the raw text. Schema errors are logged to the
 * CONFIG category and then raised as IllegalStateException.
 */
package com.elnovio.pl.system.server.config;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutor;
import com.elnovio.pl.external.configuration.ExternalPropertySubstitutorImpl;
import com.elnovio.pl.external.configuration.XmlPropertyFileSubstitutor;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.database.DatabaseConfigXMLNode;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;
import com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode;
import com.elnovio.pl.system.server.config.database.UpgradeXMLNode;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationImpl;
import com.elnovio.pl.system.util.XMLErrorUtil;

import gw.pl.exception.GWLifecycleException;
import gw.xml.AbstractXMLNode;
import gw.xml.ReflectiveHyphenatedXMLNodeFactory;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.XMLParser;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ConfigParser {

  /**
   * Only static entry points exist, so instances are not allowed.
   */
  private ConfigParser() {
  }

  public static Config parse(final File configFile) {
    try {
      // Unchecked exceptions propagate unchanged. Checked ones, such as FileNotFoundException, are
      // wrapped in RuntimeException.
      return parse(new FileInputStream(configFile), configFile.getPath());
    } catch(Exception e) {
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Parses the config file without substitution or schema validation and returns its registry.
   */
  public static Registry parseForRegistry(final File configFile) {
    PLXMLNode config = null;
    try {
      config = (PLXMLNode) createParser().parseInputStream(new FileInputStream(configFile), configFile.getPath());
    } catch (Exception e) {
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException(e);
    }
    // The cast to Config assumes the root element maps to the Config class.
    return SystemConfigurationImpl.getRegistry((Config) config);
  }
  public static Config parse(final InputStream configFileContentStream, final String configFileName) {
    PLXMLNode config;
    ExternalPropertySubstitutor uiExternalPropertySubstitutor = ExternalPropertySubstitutorImpl.getInstance();
    // A missing substitutor is logged and parsing continues, so placeholders stay unreplaced
    // rather than the load failing.
    if (uiExternalPropertySubstitutor == null) {
      // Log error and parse stream without substitution
      ExternalPropertySubstitutor.LOG.error("External Property Substitutor is not initialized by unknown reason! No config properties will be replaced.");
      config = (PLXMLNode) createParser().parseInputStream(configFileContentStream, configFileName);
    } else {
      InputStream substitutedStream = uiExternalPropertySubstitutor.substitute(configFileContentStream,
          XmlPropertyFileSubstitutor.CONFIG_XML_SUBSTITUTOR);
      config = (PLXMLNode) createParser().parseInputStream(substitutedStream, configFileName);
    }

    // Unlike the string-based parsers, results are logged with localize set to false.
    validate(config, configFileName, false);
    return (Config) config;
  }

  public static DatabaseConfigXMLNode parseDatabaseConfig(final File databaseConfigFile) {
    try {
      return parseDatabaseConfig(new FileInputStream(databaseConfigFile), databaseConfigFile.getPath());
    } catch(Exception e) {
      Throwables.throwIfUnchecked(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Substitute external properties and parse database config file.
   */
  public static DatabaseConfigXMLNode parseDatabaseConfig(final InputStream databaseConfigFileContentStream,
                                                          final String databaseConfigFileName) {
    DatabaseConfigXMLNode databaseConfigXMLNode;
    ExternalPropertySubstitutor uiExternalPropertySubstitutor = ExternalPropertySubstitutorImpl.getInstance();
    if (uiExternalPropertySubstitutor == null) {
      // Log error and parse stream without substitution
      ExternalPropertySubstitutor.LOG.error("External Property Substitutor is not initialized by unknown reason! No database properties will be replaced.");
      databaseConfigXMLNode  = (DatabaseConfigXMLNode) createDatabaseConfigParser().parseInputStream(databaseConfigFileContentStream,
          databaseConfigFileName);
    } else {
      InputStream substitutedStream = uiExternalPropertySubstitutor.substitute(databaseConfigFileContentStream,
          XmlPropertyFileSubstitutor.DATABASE_XML_SUBSTITUTOR);
      databaseConfigXMLNode  = (DatabaseConfigXMLNode) createDatabaseConfigParser().parseInputStream(substitutedStream,
          databaseConfigFileName);
    }

    // Database config validation goes through XMLErrorUtil in a mode that tolerates substitution
    // errors. A GWLifecycleException from it is rethrown unchecked.
    validateDoNotFailOnSubstitutionErrors(databaseConfigXMLNode, databaseConfigFileName);
    return databaseConfigXMLNode;
  }

  public static DatabaseXMLNode parseDatabase(String dbConfig, String desc) {
    // The desc argument serves as the document name in parse and validation messages.
    PLXMLNode databaseXMLNode = (PLXMLNode) createDatabaseConfigParser().parseString(dbConfig, desc);
    validate(databaseXMLNode, desc);
    // If the root element maps to another node class, this cast throws ClassCastException even
    // though validation passed.
    return (DatabaseXMLNode) databaseXMLNode;
  }

  public static DatabasestatisticsXMLNode parseDatabasestatistics(String dbstats, String desc) {
    PLXMLNode databasestatisticsXmlNode = (PLXMLNode) createDatabaseConfigParser().parseString(dbstats, desc);
    validate(databasestatisticsXmlNode, desc);
    return (DatabasestatisticsXMLNode) databasestatisticsXmlNode;
  }

  @VisibleForTesting
  public static <T extends PLXMLNode> T parseDatabaseConfigSubtree(String dbconfigSubtree, String desc) {
    // The cast to T is unchecked, so a mismatch only shows as a ClassCastException where the
    // caller uses the result.
    PLXMLNode databaseConfigSubtreeXMLNode = (PLXMLNode) createDatabaseConfigParser().parseString(dbconfigSubtree, desc);
    validate(databaseConfigSubtreeXMLNode, desc);
    return (T) databaseConfigSubtreeXMLNode;
  }

  public static Tablegroup parseTablegroup(String tablegroup, String desc) {
    // Table groups use the general parser, unlike the other string parsers here.
    PLXMLNode tablegroupXMLNode = (PLXMLNode) createParser().parseString(tablegroup, desc);
    validate(tablegroupXMLNode, desc);
    return (Tablegroup) tablegroupXMLNode;
  }

  public static UpgradeXMLNode parseUpgradeXMLNode(String upgradeXML, String fileName) {
      PLXMLNode upgradeXMLNode = (PLXMLNode) createDatabaseConfigParser().parseString(upgradeXML, fileName);
      validate(upgradeXMLNode, fileName);
      return (UpgradeXMLNode) upgradeXMLNode;
  }

  private static XMLParser<AbstractXMLNode> createParser() {
    // A new parser and factory are built on each call, so no parser state carries over between
    // parses.
    return new XMLParser<AbstractXMLNode>(new ReflectiveXMLNodeFactory(Config.class.getPackage().getName()));
  }

  private static XMLParser<AbstractXMLNode> createDatabaseConfigParser() {
    return new XMLParser<AbstractXMLNode>(new ReflectiveHyphenatedXMLNodeFactoryWithSpecialCases());
  }

  private static void validateDoNotFailOnSubstitutionErrors(final PLXMLNode xmlNode, final String fileName) {
    try {
      XMLErrorUtil.validateDoNotFailOnSubstitutionErrors(xmlNode, fileName, true);
    } catch (GWLifecycleException e) {
      throw new RuntimeException(e);
    }
  }

  private static void validate(final PLXMLNode xmlNode, final String fileName) {
    validate(xmlNode, fileName, true);
  }

  private static void validate(final PLXMLNode xmlNode, final String fileName, boolean localize) {
    // Errors are written to the log before the exception is thrown, and the exception message
    // points there for the details.
    final SchemaValidationResults results = xmlNode.validateSchema();
    if(results.hasErrors()) {
      results.logResults(PLLoggerCategory.CONFIG, fileName, localize);
      throw new IllegalStateException("Schema validation errors found. See log for details.");
    }
  }

  private static class ReflectiveHyphenatedXMLNodeFactoryWithSpecialCases extends ReflectiveHyphenatedXMLNodeFactory {
    private ReflectiveHyphenatedXMLNodeFactoryWithSpecialCases() {
      super(DatabaseConfigXMLNode.class.getPackage().getName());
      // Element names are resolved to classes whose names end in XMLNode.
      this.setClassSuffix("XMLNode");
    }

    /** Need to handle IDs specially */
    @Override
    protected String convertToBaseClassName(final String rawClassName) {
      // Only the first "-ids-" is rewritten, e.g. "table-ids-range" becomes "table-IDs-range"
      // before the base conversion. That gives the base conversion an uppercase "IDs" segment to
      // work from.
      if (rawClassName.contains("-ids-")) {
        StringBuilder converted = new StringBuilder();
        int i = rawClassName.indexOf("-ids-");
        converted.append(rawClassName.substring(0, i)).append("-IDs-").append(rawClassName.substring(i + "-ids-".length()));
        return super.convertToBaseClassName(converted.toString());
      }

      return super.convertToBaseClassName(rawClassName);
    }
  }



}
