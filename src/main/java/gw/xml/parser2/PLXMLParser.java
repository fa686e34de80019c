/*
 * Parses XML from a file, stream, reader or string into a node tree, where the node factory chosen
 * at construction decides which class each element becomes. The static helpers each build a
 * one-off parser. The PLXMLNode helpers wrap a class map or class list in a SimpleXMLNodeFactory,
 * and the deprecated XSD helpers use an XSDBasedXMLNodeFactory for a namespace. Parsing itself
 * runs in the inherited XMLParserBase methods, so each helper only picks the factory and the input
 * and returns the root node.
 */
package gw.xml.parser2;

import gw.xml.IXMLNodeParserCallbacks;
import gw.xml.SimpleXMLNodeFactory;
import gw.xml.XMLNodeFactory;
import gw.xml.XMLParserBase;
import gw.xml.xsd.typeloader.XSDBasedXMLNode;
import gw.xml.xsd.typeloader.XSDBasedXMLNodeFactory;
import gw.xml.xsd.typeloader.XSDTypeLoaderBase;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;

public class PLXMLParser<T extends IXMLNodeParserCallbacks> extends XMLParserBase<T> {

  public PLXMLParser( XMLNodeFactory<T> nodeFactory )
  {
    super( nodeFactory );
  }

  public PLXMLParser( XMLNodeFactory<T> nodeFactory , SAXParser saxParser )
  {
    super( nodeFactory , saxParser );
  }

  /**
   * The map and list overloads differ only in how SimpleXMLNodeFactory is seeded. A new parser is
   * built per call, so no parser state carries over between parses.
   */
  public static PLXMLNode parseFile ( Map<String,Class<? extends PLXMLNode>> nodeMap , File file )
  {
    PLXMLParser<PLXMLNode> parser =
      new PLXMLParser<PLXMLNode>( new SimpleXMLNodeFactory<PLXMLNode>( nodeMap ) );
    return parser.parseFile( file );
  }

  public static PLXMLNode parseFile ( File file , List<Class<? extends PLXMLNode>> nodeClasses )
  {
    PLXMLParser<PLXMLNode> parser =
      new PLXMLParser<PLXMLNode>( new SimpleXMLNodeFactory<PLXMLNode>( nodeClasses ) );
    return parser.parseFile( file );
  }

  public static PLXMLNode parseInputStream( InputStream in , String fileName ,
                                            List<Class<? extends PLXMLNode>> nodeClasses )
  {
    PLXMLParser<PLXMLNode> parser =
      new PLXMLParser<PLXMLNode>( new SimpleXMLNodeFactory<PLXMLNode>( nodeClasses ) );
    return parser.parseInputStream( in , fileName );
  }

  public static PLXMLNode parseInputStream( Map<String,Class<? extends PLXMLNode>> nodeMap , InputStream stream , String fileName )
  {
    PLXMLParser<PLXMLNode> parser =
      new PLXMLParser<PLXMLNode>( new SimpleXMLNodeFactory<PLXMLNode>( nodeMap ) );
    return parser.parseInputStream( stream , fileName );
  }

  public static PLXMLNode parseReader( Map<String,Class<? extends PLXMLNode>> nodeMap , Reader reader , String fileName )
  {
    PLXMLParser<PLXMLNode> parser =
      new PLXMLParser<PLXMLNode>( new SimpleXMLNodeFactory<PLXMLNode>( nodeMap ) );
    return parser.parseReader( reader , fileName );
  }

  /**
   * The three-argument XSD helpers delegate with validating false, so no schema source is looked
   * up.
   */
  @Deprecated
  public static XSDBasedXMLNode parseFileWithXSD( File f , String namespace )
  {
    return parseFileWithXSD(f, namespace, false);
  }

  @Deprecated
  public static XSDBasedXMLNode parseInputStreamWithXSD( InputStream stream, String fileName, String namespace )
  {
    return parseInputStreamWithXSD(stream, fileName, namespace, false);
  }

  @Deprecated
  public static XSDBasedXMLNode parseStringWithXSD( String xml, String fileName, String namespace )
  {
    return parseStringWithXSD(xml, fileName, namespace, false);
  }

  /**
   * When validating, the schema source comes from the XSD type loaders for the same namespace that
   * drives the factory. Otherwise null is passed and the schema lookup is never evaluated.
   */
  @Deprecated
  public static XSDBasedXMLNode parseFileWithXSD( File f , String namespace, boolean validating )
  {
    PLXMLParser<XSDBasedXMLNode> parser = new PLXMLParser<XSDBasedXMLNode>(
      new XSDBasedXMLNodeFactory(namespace) );
    return parser.parseFile( f, validating ? XSDTypeLoaderBase.getSchemaFromXSDTypeLoaders(namespace).getXSDSource() : null );
  }

  @Deprecated
  public static XSDBasedXMLNode parseInputStreamWithXSD( InputStream stream, String fileName, String namespace, boolean validating )
  {
    PLXMLParser<XSDBasedXMLNode> parser = new PLXMLParser<XSDBasedXMLNode>(
        new XSDBasedXMLNodeFactory(namespace) );
    return parser.parseInputStream( stream , fileName, validating ? XSDTypeLoaderBase.getSchemaFromXSDTypeLoaders(namespace).getXSDSource() : null );
  }

  @Deprecated
  public static XSDBasedXMLNode parseStringWithXSD( String xml, String fileName, String namespace, boolean validating ) {
    PLXMLParser<XSDBasedXMLNode> parser = new PLXMLParser<XSDBasedXMLNode>(
      new XSDBasedXMLNodeFactory(namespace) );
    return parser.parseString( xml, fileName, validating ? XSDTypeLoaderBase.getSchemaFromXSDTypeLoaders(namespace).getXSDSource() : null );
  }
  /**
   * Passes true as the second argument and no schema source to the inherited parseFile, and
   * returns the root typed as this parser's T.
   */
  public T parseFileHandlingCommentedElements( File file ) {
    return parseFile(file, true, null);
  }

  /**
   * Unchecked cast: the PLXMLNode class object is returned as Class<T> for whatever T this parser
   * was built with.
   */
  protected Class<T> getDefaultNodeClass() {
    return (Class<T>) PLXMLNode.class;
  }
}
