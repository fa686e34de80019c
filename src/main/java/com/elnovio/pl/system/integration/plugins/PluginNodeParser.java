/*
 * Parses a plugin XML definition from a file or an input stream into a PluginNode tree. Each call
 * builds its own reflective node factory and parser, so no parser state is shared between calls.
 * Both overloads then go through validate, which passes the caller's results object to the node's
 * validateSchema.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.plugin.schema.PluginNode;

import gw.xml.ReflectiveHyphenatedXMLNodeFactory;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.SchemaValidationResults;

import java.io.File;
import java.io.InputStream;

public class PluginNodeParser {

  public static PluginNode parsePlugin( File pluginFile, SchemaValidationResults schemaValidationResults ) {
    // Node classes are resolved reflectively from PluginNode's package, with "Node" appended to
    // the class name.
    ReflectiveHyphenatedXMLNodeFactory nodeFactory = new ReflectiveHyphenatedXMLNodeFactory( new String[]{PluginNode.class.getPackage().getName()} );
    nodeFactory.setClassSuffix( "Node" );
    PLXMLParser<PluginNode> parser = new PLXMLParser<PluginNode>( nodeFactory );
    PluginNode pluginNode = parser.parseFile( pluginFile );
    // Validation runs only after a complete parse, so a parse failure propagates before any schema
    // check is attempted.
    validate( pluginNode, schemaValidationResults );

    return pluginNode;
  }

  /**
   * Unlike the file overload, this reports a fixed source name.
   */
  public static PluginNode parsePlugin( InputStream stream, SchemaValidationResults schemaValidationResults ) {
    ReflectiveHyphenatedXMLNodeFactory nodeFactory = new ReflectiveHyphenatedXMLNodeFactory( new String[]{PluginNode.class.getPackage().getName()} );
    nodeFactory.setClassSuffix( "Node" );
    PLXMLParser<PluginNode> parser = new PLXMLParser<PluginNode>( nodeFactory );
    PluginNode pluginNode = parser.parseInputStream( stream, "in memmory" );
    // The same optional validation as the file overload, so a null results object also skips it
    // here.
    validate( pluginNode, schemaValidationResults );

    return pluginNode;
  }

  /**
   * Null results skip schema validation entirely.
   */
  public static void validate(PluginNode pluginNode, SchemaValidationResults schemaValidationResults) {
    if (schemaValidationResults != null) {
      pluginNode.validateSchema(schemaValidationResults);
    }
  }
}
