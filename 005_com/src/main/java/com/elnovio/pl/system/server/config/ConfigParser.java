/*
 * Turns config XML files, streams and string fragments into typed node trees and rejects any tree
 * that fails schema validation. For the main config and the database config, the input stream
 * first goes through the external property substitutor when one exists, and is then parsed with a
 * reflective node factory. The fragment parsers skip substitution. One factory resolves element
 * names to classes in the Config package, and the other resolves hyphenated names to XMLNode
 * classes in the database package. Schema errors are logged under the CONFIG category and raised
 * as IllegalStateException, and the file-based methods rethrow checked exceptions unchecked.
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
import gw.xml.XMLNodeFactory;
import gw.xml.XMLParser;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Parses a config.xml configuration file and returns an in-memory {@link Config} representing its contents.
 * Before parsing, external properties are substituted using the {@link ExternalPropertySubstitutorImpl},
 * see also the {@link XmlPropertyFileSubstitutor} implementation for further details.
 */
public class ConfigParser {

  /**
   * Every member is static, so the private constructor keeps the class from being instantiated.
   */
  private ConfigParser() {
  }

  /**
   * Opens the file and delegates to the stream overload, passing the file path as the name used in
   * log messages.
   */
  public static Config parse(File fileLocation) {
    try {
      Config config = parse(new FileInputStream(fileLocation), fileLocation.getPath());
      return config;
    } catch (Exception ex) {
      // Throwables.propagate rethrows runtime exceptions and errors unchanged and wraps checked
      // ones, such as FileNotFoundException, in RuntimeException. The return below only satisfies
      // the compiler.
      Throwables.propagate(ex);
      return null;
    }
  }

  /**
   * Parses the file with the Config-package parser but, unlike parse, with no property
   * substitution and no schema validation. It then hands the root to SystemConfigurationImpl to
   * get the registry.
   */
  public static Registry parseForRegistry(File fileLocation) {
    PLXMLNode config = null;
    try {
      XMLParser<AbstractXMLNode> parser = createParser();
      config = (PLXMLNode) parser.parseInputStream(new FileInputStream(fileLocation), fileLocation.getPath());
    } catch (Exception e) {
      Throwables.propagate(e);
    }
    return SystemConfigurationImpl.getRegistry((Config) config);
  }
  
  /**
   * When a substitutor exists, substitution yields a new stream that replaces the caller's stream
   * as parser input. Without one, the raw stream is parsed as it is and no properties are
   * replaced.
   */
  public static Config parse(InputStream configFileStream, String debugNameForConfigFile) {
	PLXMLNode config;
    ExternalPropertySubstitutor externalSubstituter = ExternalPropertySubstitutorImpl.getInstance();
    if (externalSubstituter == null) {
      ExternalPropertySubstitutor.LOG.error("External Property Substitutor is not initialized by unknown reason! No config properties will be replaced.");
      XMLParser<AbstractXMLNode> parser = createParser();
      config = (PLXMLNode) parser.parseInputStream(configFileStream, debugNameForConfigFile);
    } else {
      InputStream replacedConfigFileStream = externalSubstituter.substitute(configFileStream, XmlPropertyFileSubstitutor.CONFIG_XML_SUBSTITUTOR);
      XMLParser<AbstractXMLNode> parser = createParser();
      config = (PLXMLNode) parser.parseInputStream(replacedConfigFileStream, debugNameForConfigFile);
    }
    // Automatic message logging is off here, while the fragment parsers pass true. Any schema
    // error still throws IllegalStateException.
    validate(config, debugNameForConfigFile, false);
    return (Config) config;
  }

  public static DatabaseConfigXMLNode parseDatabaseConfig(File fileLocation) {
    try {
      return parseDatabaseConfig(new FileInputStream(fileLocation), fileLocation.getPath());
    } catch (Exception ex) {
      Throwables.propagate(ex);
      return null;
    }
  }

  /**
   * Follows the same flow as parse, but uses the database substitutor mode and the hyphenated
   * database parser.
   */
  public static DatabaseConfigXMLNode parseDatabaseConfig(InputStream configFileStream, String debugNameForConfigFile) {

    DatabaseConfigXMLNode config;
    ExternalPropertySubstitutor externalSubstituter = ExternalPropertySubstitutorImpl.getInstance();
    if (externalSubstituter == null) {
      ExternalPropertySubstitutor.LOG.error("External Property Substitutor is not initialized by unknown reason! No database properties will be replaced.");
      XMLParser<AbstractXMLNode> parser = createDatabaseConfigParser();
      config = (DatabaseConfigXMLNode) parser.parseInputStream(configFileStream, debugNameForConfigFile);
    } else {
      InputStream replacedConfigFileStream = externalSubstituter.substitute(configFileStream, XmlPropertyFileSubstitutor.DATABASE_XML_SUBSTITUTOR);
      XMLParser<AbstractXMLNode> parser = createDatabaseConfigParser();
      config = (DatabaseConfigXMLNode) parser.parseInputStream(replacedConfigFileStream, debugNameForConfigFile);
    }
    // Validation goes through XMLErrorUtil rather than validate, so failure handling is decided
    // there. A GWLifecycleException from it reaches the caller wrapped in RuntimeException.
    validateDoNotFailOnSubstitutionErrors(config, debugNameForConfigFile);
    return config;
  }

  /**
   * Parses a database fragment without substitution and validates it with logging on. The cast
   * throws ClassCastException if the root element maps to another node class.
   */
  public static DatabaseXMLNode parseDatabase(String xmlSnipit, String debugNameForXml) {
    PLXMLNode database = (PLXMLNode) createDatabaseConfigParser().parseString(xmlSnipit, debugNameForXml);
    validate(database, debugNameForXml);
    return (DatabaseXMLNode) database;
  }

  public static DatabasestatisticsXMLNode parseDatabasestatistics(String xmlSnipit, String debugNameForXml) {
    PLXMLNode dbStats = (PLXMLNode) createDatabaseConfigParser().parseString(xmlSnipit, debugNameForXml);
    validate(dbStats, debugNameForXml);
    return (DatabasestatisticsXMLNode) dbStats;
  }

  /**
   * Parses an XML fragment of the database configuration and validates it against the schema.
   * Intended for tests.
   *
   * @param xmlSnipit   the XML fragment to parse
   * @param description a name for the XML used in log messages
   * @param <T>         the expected type of the returned node
   * @return the parsed and validated node
   */

  @SuppressWarnings("unchecked")
  @VisibleForTesting
  public static <T extends PLXMLNode> T parseDatabaseConfigSubtree(String xmlSnipit,
                                                                                String description) {
    PLXMLNode dbStats = (PLXMLNode) createDatabaseConfigParser().parseString(xmlSnipit, description);
    validate(dbStats, description);
    return (T) dbStats;
  }    

  /**
   * Unlike the other fragment parsers, this one uses the Config-package parser, the package
   * Tablegroup belongs to.
   */
  public static Tablegroup parseTablegroup(String xmlSnipit, String debugNameForXml) {
    PLXMLNode tablegroup = (PLXMLNode) createParser().parseString(xmlSnipit, debugNameForXml);
    validate(tablegroup, debugNameForXml);
    return (Tablegroup) tablegroup;
  }

  public static UpgradeXMLNode parseUpgradeXMLNode(String xmlSnipit, String debugNameForXml) {
    PLXMLNode upgradeXMLNode = (PLXMLNode) createDatabaseConfigParser().parseString(xmlSnipit, debugNameForXml);
    validate(upgradeXMLNode, debugNameForXml);
    return (UpgradeXMLNode) upgradeXMLNode;
  }

  /**
   * Builds a new factory and parser on every call, so nothing is shared between parses. The
   * factory maps element names to classes in Config's package.
   */
  private static XMLParser<AbstractXMLNode> createParser() {
    String[] packageNames = new String[]{Config.class.getPackage().getName()};
    XMLNodeFactory factory = new ReflectiveXMLNodeFactory(packageNames);
    return new XMLParser<AbstractXMLNode>(factory);
  }

  private static XMLParser<AbstractXMLNode> createDatabaseConfigParser() {
    XMLNodeFactory factory = new ReflectiveHyphenatedXMLNodeFactoryWithSpecialCases();
    return new XMLParser<AbstractXMLNode>(factory);
  }

  /**
   * Validates the node without failing on substitution errors; lifecycle exceptions are rethrown unchecked.
   */
  private static void validateDoNotFailOnSubstitutionErrors(PLXMLNode node, String debugNameForConfigFile) {
    try {
      XMLErrorUtil.validateDoNotFailOnSubstitutionErrors(node, debugNameForConfigFile, true);
    } catch (GWLifecycleException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Fragment variant of validate, with automatic logging on.
   */
  private static void validate(PLXMLNode tablegroup, String debugNameForXml) {
    validate(tablegroup, debugNameForXml, true);
  }

  /**
   * Runs schema validation on the parsed tree. On any error it logs the results under CONFIG,
   * passing the logging flag through, and then throws, so no caller receives an invalid node.
   */
  private static void validate(PLXMLNode node, String debugNameForConfigFile, boolean logMessagesAutomatically) {
    SchemaValidationResults results = node.validateSchema();
    if (results.hasErrors()) {
      results.logResults(PLLoggerCategory.CONFIG, debugNameForConfigFile, logMessagesAutomatically);
      throw new IllegalStateException("Schema validation errors found. See log for details.");
    }
  }

  /**
   * Database node factory that resolves hyphenated element names to classes ending in XMLNode in
   * the DatabaseConfigXMLNode package, with one special case for the segment -ids-.
   */
  private static class ReflectiveHyphenatedXMLNodeFactoryWithSpecialCases extends ReflectiveHyphenatedXMLNodeFactory {

    private ReflectiveHyphenatedXMLNodeFactoryWithSpecialCases() {
      super(new String[]{DatabaseConfigXMLNode.class.getPackage().getName()});
      setClassSuffix("XMLNode");
    }

    @Override
    protected String convertToBaseClassName(String elementName) {
      // Rewrites only the first -ids- to -IDs- before the normal conversion: a-ids-b is converted
      // as a-IDs-b, and a-ids-b-ids-c as a-IDs-b-ids-c. Names without the segment pass straight
      // through.
      if(elementName.contains("-ids-")) {
        final StringBuilder stringBuilder = new StringBuilder();
        final int i = elementName.indexOf("-ids-");
        stringBuilder.append(elementName.substring(0, i));
        stringBuilder.append("-IDs-");
        stringBuilder.append(elementName.substring(i + "-ids-".length()));
        return super.convertToBaseClassName(stringBuilder.toString());
      }
      return super.convertToBaseClassName(elementName);
    }
  }
}
