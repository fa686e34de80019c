/*
 * Static helpers that parse a PCF file into a PCFNode tree and convert such trees into
 * PCFElementConfig objects. Parsing uses a node factory that is built once, on first use, from the
 * node packages of the PCF class map. An optional PCFNodeMap is set as the parser's creation
 * callback. Conversion runs a converter that also links each config object back to the node it
 * came from.
 */
package com.elnovio.pl.web.config.loader;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFConfigFile;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.schema.current.PCFNode;
import com.elnovio.util.ExceptionUtil;

import gw.util.concurrent.LazyVar;
import gw.xml.AbstractXMLNode;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.XMLInternData;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLParseException;
import gw.xml.parser2.NewNodeToOldNodeConverter;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.XMLNodeConvertible;

import java.io.File;

import org.xml.sax.SAXParseException;

/**
 * This class loads an individual PCF file into a PCFNode
 * @exclude
 */
public class PCFFileParser
{
  public static final String NODE_CLASS_SUFFIX = "Node";
  /**
   * Built on the first get() and then shared by all callers of getXmlNodeFactory.
   */
  public static final LazyVar<XMLNodeFactory<AbstractXMLNode>> XML_NODE_FACTORY = new LazyVar<XMLNodeFactory<AbstractXMLNode>>() {

    @Override
    protected XMLNodeFactory<AbstractXMLNode> init() {
      return createNodeFactory(PLDependencies.getPCFClassMap().getNodePackages());
    }
  };


  static public PCFNode parseFileWithCommentedElements(File f)
          throws SAXParseException, XMLParseException {
    // No callback is passed, so the parsed nodes are not registered in any PCFNodeMap.
    return parseFile(f, getXmlNodeFactory(), null, true);
  }
  
  static public PCFNode parseFile(File f, XMLNodeFactory factory, PCFNodeMap callback, boolean handleCommentedElements)
          throws SAXParseException, XMLParseException {
    try
    {
      PLXMLParser parser = new PLXMLParser<AbstractXMLNode>(factory);
      parser.setCreationCallback(callback);
      return (PCFNode)(handleCommentedElements ? parser.parseFileHandlingCommentedElements(f) : parser.parseFile(f));
    }
    catch (Exception e)
    {
      // Searches the whole cause chain, so a SAXParseException wrapped by the parser still reaches
      // callers with its line number. It takes priority over an outer XMLParseException.
      SAXParseException parseException = (SAXParseException) ExceptionUtil.findExceptionOfTypeInCausalityChain(SAXParseException.class, e);
      if (parseException != null) {
        throw parseException;
      } else if (e instanceof XMLParseException) {
        throw (XMLParseException) e;
      }
      // Any other failure is passed on wrapped in a RuntimeException.
      throw new RuntimeException(e);
    }
  }
  
  static public PLXMLNode parseOldFile(File f, XMLNodeFactory factory, PCFNodeMap callback)
  {
    PLXMLParser parser = new PLXMLParser<AbstractXMLNode>(factory);
    parser.setCreationCallback(callback);
    // Unlike parseFile, any exception from the parser escapes unchanged.
    return (PLXMLNode)parser.parseFile(f);
  }

  static public XMLNodeFactory<AbstractXMLNode> createNodeFactory(String... packageNames) {
    ReflectiveXMLNodeFactory nodeFactory = new PCFXMLNodeFactory(packageNames);
    // Sets NODE_CLASS_SUFFIX as the reflective factory's class-name suffix.
    nodeFactory.setClassSuffix(NODE_CLASS_SUFFIX);
    return (XMLNodeFactory) nodeFactory;
  }

  static public PCFConfigFile convertTree(PCFNode newRoot, PCFConfigFactory configFactory)
  {
    // A new converter is built for each call; convertElement below does the same for a single
    // element subtree.
    NewNodeToOldNodeConverter converter = new PCFNewNodeToOldNodeConverter(configFactory);
    return (PCFConfigFile)converter.convertTree(newRoot);
  }

  static public PCFElementConfig convertElement(PLXMLNode newNode, PCFConfigFactory configFactory)
  {
    NewNodeToOldNodeConverter converter = new PCFNewNodeToOldNodeConverter(configFactory);
    return (PCFElementConfig)converter.convertTree(newNode);
  }

  static public PCFNodeMap createCallback() {
    return new PCFNodeMap();
  }

  static public XMLNodeFactory<AbstractXMLNode> getXmlNodeFactory() {
    return XML_NODE_FACTORY.get();
  }

  private static class PCFNewNodeToOldNodeConverter extends NewNodeToOldNodeConverter
  {
    public PCFNewNodeToOldNodeConverter(PCFConfigFactory factory)
    {
      super(factory);
    }

    @Override
    protected void initNode(PLXMLNode newNode, XMLNodeConvertible oldNode)
    {
      // Base initialization runs first, and only then is the config object given its source node.
      super.initNode(newNode, oldNode);
      
      // Use the new node instead of the old one...
      ((PCFElementConfig)oldNode).setXMLNode(newNode);
    }
  }
  
  private static class PCFXMLNodeFactory extends ReflectiveXMLNodeFactory implements XMLInternData {

    public PCFXMLNodeFactory(String... packageNames) {
      super(packageNames);
    }

    @Override
    public boolean shouldIntern() {
      return true;
    }
  }
}
