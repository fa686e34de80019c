/*
 * Parses a plugin XML file into a PluginNode tree, building nodes reflectively from classes in
 * PluginNode's package whose names end in Node, and checks the tree against the schema only when a
 * results holder is given.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.pl.plugin.schema.PluginNode;

import gw.xml.ReflectiveHyphenatedXMLNodeFactory;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.SchemaValidationResults;

import java.io.File;

public class PluginNodeParser
{

  public static PluginNode parsePlugin(File pluginFile, SchemaValidationResults schemaValidationResults)
  {
    ReflectiveHyphenatedXMLNodeFactory nodeFactory = new ReflectiveHyphenatedXMLNodeFactory(new String[]{PluginNode.class.getPackage().getName()});
    nodeFactory.setClassSuffix("Node");

    PLXMLParser<PluginNode> parser = new PLXMLParser<PluginNode>((XMLNodeFactory) nodeFactory);

    PluginNode pluginNode = parser.parseFile(pluginFile);

    // Passing null skips schema validation entirely.
    if (schemaValidationResults != null)
    {
      pluginNode.validateSchema(schemaValidationResults);
    }
    return pluginNode;

  }

}
