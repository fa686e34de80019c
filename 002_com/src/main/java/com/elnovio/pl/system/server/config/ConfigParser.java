/*
 * Turns XML configuration, read from a file or a string, into typed node trees and rejects any
 * tree whose schema check reports errors. Each public method builds a new XMLParser, parses the
 * input, casts the root node to the type the caller asked for and, except when parseDatabaseConfig
 * is told not to, validates it before returning. There are two kinds of parser: createParser
 * resolves element names to classes in the Config package, while createDatabaseConfigParser
 * resolves hyphenated names to classes ending in "XMLNode" in the database package, with special
 * handling for "-ids-". Calls share no state because every call makes its own parser.
 */
package com.elnovio.pl.system.server.config;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.database.DatabaseConfigXMLNode;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;
import com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode;
import com.elnovio.pl.system.server.config.database.Db2CompressionXMLNode;
import com.elnovio.pl.system.server.config.database.MssqlCompressionXMLNode;
import com.elnovio.pl.system.server.config.database.OraCompressionXMLNode;
import com.elnovio.pl.system.server.config.database.TablespacesXMLNode;
import com.elnovio.pl.system.server.config.database.UpgradeXMLNode;

import gw.xml.AbstractXMLNode;
import gw.xml.ReflectiveHyphenatedXMLNodeFactory;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.XMLParser;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;

import java.io.File;

/**
 * A class to parse the complete xml file, including the database-config
 */
public class ConfigParser {
  /**
   * Holds only static methods, so it is never instantiated.
   */
  private ConfigParser() {
  }

  /**
   * Parses the whole configuration file with the Config-package parser and logs validation errors
   * with localization turned off. The cast throws ClassCastException if the root element resolves
   * to a class other than Config.
   */
  public static Config parse(
      File file) {
    PLXMLNode config = (PLXMLNode) createParser().parseFile(file);
    validate(config, file.getPath(), false);
    return (Config) config;
  }

  /**
   * Works like the file variant but reads in-memory content, and desc labels that content in any
   * logged validation errors.
   */
  public static Config parse(
      String content,
      String desc) {
    PLXMLNode config = (PLXMLNode) createParser().parseString(content, desc);
    validate(config, desc, false);
    return (Config) config;
  }

  /**
   * Uses the hyphenated database-config parser, and the two-argument validate, which logs errors
   * with localization turned on.
   */
  public static DatabaseConfigXMLNode parseDatabaseConfig(
      File file) {
    DatabaseConfigXMLNode databaseConfigXMLNode = (DatabaseConfigXMLNode) createDatabaseConfigParser().parseFile(
        file);
    validate(databaseConfigXMLNode, file.getPath());
    return databaseConfigXMLNode;
  }

  /**
   * When validate is false the tree is returned with no schema check at all, so callers get it
   * even if it holds errors.
   */
  public static DatabaseConfigXMLNode parseDatabaseConfig(
      String content,
      String desc,
      boolean validate) {
    DatabaseConfigXMLNode databaseConfigXMLNode = (DatabaseConfigXMLNode) createDatabaseConfigParser().parseString(
        content,
        desc);
    if (validate) {
      validate(databaseConfigXMLNode, desc);
    }
    return databaseConfigXMLNode;
  }

  public static DatabaseXMLNode parseDatabase(
      String content,
      String desc) {
    // Uses the database-config parser, so the root element must resolve to DatabaseXMLNode or the
    // final cast throws ClassCastException.
    PLXMLNode database = (PLXMLNode) createDatabaseConfigParser().parseString(
        content,
        desc);
    validate(database, desc);
    return (DatabaseXMLNode) database;
  }

  public static DatabasestatisticsXMLNode parseDatabasestatistics(
      String content,
      String desc) {
    PLXMLNode dbStats = (PLXMLNode) createDatabaseConfigParser().parseString(
        content,
        desc);
    validate(dbStats, desc);
    return (DatabasestatisticsXMLNode) dbStats;
  }
  public static Tablegroup parseTablegroup(
      String content,
      String desc) {
    // Unlike the database-related methods around it, this one uses the Config-package parser, so
    // tablegroup elements are resolved against the Config package.
    PLXMLNode tablegroup = (PLXMLNode) createParser().parseString(
        content,
        desc);
    validate(tablegroup, desc);
    return (Tablegroup) tablegroup;
  } public static TablespacesXMLNode parseTablespaceOptions(
      String content,
      String desc) {
    // Tablespace options are resolved through the database-config parser and must have a
    // TablespacesXMLNode root.
    PLXMLNode tablespaceOptions = (PLXMLNode) createDatabaseConfigParser().parseString(
        content,
        desc);
    validate(tablespaceOptions, desc);
    return (TablespacesXMLNode) tablespaceOptions;
  }

  public static Db2CompressionXMLNode parseDB2CompressionOptions(
      String content,
      String fileName) {

    // Here the second argument is a file name, but it serves only as the description passed to the
    // parser and to validation logging.
    PLXMLNode db2CompressionNode = (PLXMLNode) 
        createDatabaseConfigParser().parseString(content, fileName);
    validate(db2CompressionNode, fileName);
    return (Db2CompressionXMLNode) db2CompressionNode;
  }

  public static OraCompressionXMLNode parseOracleCompressionOptions(
      String content,
      String fileName) {
    PLXMLNode oraCompressionNode = (PLXMLNode) 
        createDatabaseConfigParser().parseString(content, fileName);
    validate(oraCompressionNode, fileName);
    return (OraCompressionXMLNode) oraCompressionNode;
  }

  public static UpgradeXMLNode parseUpgradeXMLNode(
      String content,
      String fileName) {
    // The result is always the parsed node and never a default one, unlike
    // DatabaseXMLNode.getUpgradeXMLNode.
    PLXMLNode upgradeXMLNode = (PLXMLNode) createDatabaseConfigParser().parseString(content, fileName);
    validate(upgradeXMLNode, fileName);
    return (UpgradeXMLNode) upgradeXMLNode;
  }
  public static MssqlCompressionXMLNode parseMssqlCompressionOptions(
      String content,
      String fileName) {
    PLXMLNode mssqlCompressionNode = (PLXMLNode) 
        createDatabaseConfigParser().parseString(content, fileName);
    validate(mssqlCompressionNode, fileName);
    return (MssqlCompressionXMLNode) mssqlCompressionNode;
  }

  /**
   * The reflective factory looks up node classes in the package that contains Config.
   */
  @SuppressWarnings("unchecked")
  private static XMLParser<AbstractXMLNode> createParser() {
    //noinspection deprecation
    return new XMLParser<AbstractXMLNode>(new ReflectiveXMLNodeFactory(Config.class.getPackage().getName()));
  }

  @SuppressWarnings("deprecation")
  private static XMLParser<AbstractXMLNode> createDatabaseConfigParser() {
    // Each call creates a new factory, so any settings such as the class suffix apply to this
    // parser only.
    return new XMLParser<AbstractXMLNode>(new ReflectiveHyphenatedXMLNodeFactoryWithSpecialCases());
  }

  private static void validate(
      PLXMLNode node,
      String desc) {
    // Calls the three-argument form with localization turned on; only parse(File) and
    // parse(String, String) pass false.
    validate(node, desc, true);
  }

  private static void validate(
      PLXMLNode node,
      String desc,
      boolean enableLocalization) {
    // Only errors cause a failure. Details go to the CONFIG logger under desc, and the exception
    // itself carries only a generic message.
    SchemaValidationResults results = node.validateSchema();
    if (results.hasErrors()) {
      results.logResults(PLLoggerCategory.CONFIG, desc, enableLocalization);
      throw new IllegalStateException("Schema validation errors found. See log for details.");
    }
  }

  @SuppressWarnings("deprecation")
  private static class ReflectiveHyphenatedXMLNodeFactoryWithSpecialCases extends ReflectiveHyphenatedXMLNodeFactory {
    private ReflectiveHyphenatedXMLNodeFactoryWithSpecialCases() {
      super(DatabaseConfigXMLNode.class.getPackage().getName());
      // Appends "XMLNode" to each resolved class name, which matches the naming of the node
      // classes in the database package.
      setClassSuffix("XMLNode");
    }

    @Override
    protected String convertToBaseClassName(String elementName) {
      // Only the first "-ids-" is rewritten to "-IDs-" before the base conversion runs. For
      // example, "a-ids-b-ids-c" becomes "a-IDs-b-ids-c", because the text after the first match
      // is copied as it is.
      if (elementName.contains("-ids-")) {
        StringBuilder builder = new StringBuilder();
        int index = elementName.indexOf("-ids-");
        builder.append(elementName.substring(0, index));
        builder.append("-IDs-");
        builder.append(elementName.substring(index + "-ids-".length()));
        return super.convertToBaseClassName(builder.toString());
      } else {
        return super.convertToBaseClassName(elementName);
      }
    }
  }
}
