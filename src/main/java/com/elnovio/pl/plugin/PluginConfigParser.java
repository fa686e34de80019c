/*
 * Parses one plugin-config file into a PluginConfigNode tree. The node factory looks for node
 * classes in PluginConfigNode's own package and names them with the suffix Node, then optionally
 * checks the tree against the schema.
 */
package com.elnovio.pl.plugin;

import com.elnovio.pl.plugin.schema.PluginConfigNode;

import gw.xml.ReflectiveHyphenatedXMLNodeFactory;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.SchemaValidationResults;

import java.io.File;

/**
 * Parses a plugin-config file, the way PluginNodeParser parses a plugin file.
 */
public class PluginConfigParser {

  /**
   * Null results skip schema validation.
   */
  public static PluginConfigNode parsePluginConfig( File pluginConfigFile, SchemaValidationResults schemaValidationResults ) {
    // Only PluginConfigNode's package is given to the factory as a place to search for node
    // classes.
    ReflectiveHyphenatedXMLNodeFactory nodeFactory = new ReflectiveHyphenatedXMLNodeFactory( new String[]{PluginConfigNode.class.getPackage().getName()} );
    nodeFactory.setClassSuffix( "Node" );
    PLXMLParser<PluginConfigNode> parser = new PLXMLParser<PluginConfigNode>( nodeFactory );
    PluginConfigNode pluginConfigNode = parser.parseFile( pluginConfigFile );
    // Validation reports into the caller's results object, not through the returned node.
    if (schemaValidationResults != null) {
      pluginConfigNode.validateSchema( schemaValidationResults );
    }
    return pluginConfigNode;
  }
}
