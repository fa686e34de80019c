// Stand-in for the scripting-language runtime's gw.xml.XMLParser (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import java.io.File;
import java.util.Map;

import javax.xml.parsers.SAXParser;

/**
 * An {@link XMLParserBase} whose default nodes are {@link XMLNode}s.
 */
public class XMLParser<T extends IXMLNodeParserCallbacks> extends XMLParserBase<T> {

  public XMLParser(XMLNodeFactory<T> nodeFactory) {
    super(nodeFactory);
  }

  public XMLParser(XMLNodeFactory<T> nodeFactory, SAXParser saxParser) {
    super(nodeFactory, saxParser);
  }

  /** Reads the file, making each element's node of the class mapped to its name. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static AbstractXMLNode parseFile(Map<String, ? extends Class> classesByElementName, File file) {
    XMLParser<AbstractXMLNode> parser = new XMLParser<AbstractXMLNode>(new SimpleXMLNodeFactory(classesByElementName));
    return parser.parseFile(file);
  }
}
