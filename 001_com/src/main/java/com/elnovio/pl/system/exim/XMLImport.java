/*
 * Reads import XML with a SAX parser and turns each top-level element inside the "import" root
 * into a small tree of ImportNode objects. Each finished tree goes straight to
 * XMLClassData.xmlImportBeanNode, so beans are imported one at a time in document order. After
 * parsing, the manager retires beans and checks foreign keys. The results are then built from the
 * manager's error log and bundle, or null if no "import" element was seen. The public overloads
 * differ only in how the ImportManager is set up and whether the caller supplies the parser.
 */
package com.elnovio.pl.system.exim;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.util.ExceptionUtil;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.w3c.dom.DOMException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class XMLImport {

  public static ImportResults importXML(EntityBundleImpl bundle, Reader reader, PublicIdFinder publicIdFinder) {
    final ImportManager manager = new ImportManager(bundle, publicIdFinder, 100);
    return importXML(manager, reader);
  }

  public static ImportResults importXML(EntityBundleImpl bundle, Reader reader, PublicIdFinder publicIdFinder, SAXParser saxParser) {
    final ImportManager manager = new ImportManager(bundle, publicIdFinder, 100);
    return importXML(manager, reader, saxParser);
  }

  /**
   * Same as the plain overload, except that the manager never tries to load an existing bean
   * before creating one.
   */
  public static ImportResults importXMLNew(EntityBundleImpl bundle, Reader reader, PublicIdFinder publicIdFinder) {
    final ImportManager manager = new ImportManager(bundle, publicIdFinder, 100);
    manager.setTryToLoadBeansBeforeCreate(false);
    return importXML(manager, reader);
  }

  public static ImportResults importXML(ImportManager manager, Reader reader) {
    try {
      final SAXParser saxParser = getSAXParser();
      return importXML(manager, reader, saxParser);
    } catch (Throwable t) {
      ExceptionUtil.throwUnchecked(ExceptionUtil.findExceptionCause(t));
      // Present only so the compiler sees a throw on this path, since the method must return or
      // throw.
      throw new AssertionError("ExceptionUtil.throwUnchecked always throws");
    }
  }
  
  public static ImportResults importXML(ImportManager manager, Reader reader, final SAXParser saxParser) {
    final ImportHandler handler = new ImportHandler(manager);
    try {
      saxParser.parse(new InputSource(reader), handler);
    } catch (SAXParseException e) {
      // A malformed document becomes a localized parser-error message. The SAXParseException is
      // not attached as the cause.
      throw new RuntimeException(PLDisplayKeys.Java_Admin_ImportResults_ParserError.localize());
    } catch (Throwable t) {
      ExceptionUtil.throwUnchecked(ExceptionUtil.findExceptionCause(t));
    }

    // Runs only after the whole document is parsed, so links to beans that appear later in the
    // file can still be resolved.
    manager.retireBeans();
    manager.checkForeignKeys();

    // Retiring and key checks have already run by this point, even when no import root was found.
    if (!handler.isFoundImportElement()) {
      return null;
    }

    return new ImportResults(manager.getErrorLog().getMessages(), manager.getBundle());
  }

  /**
   * Turns SAX callbacks into ImportNode trees. The stack holds the elements that are currently
   * open below the root, and _enableParsing is true only between the start and end tags of an
   * "import" element.
   */
  private static class ImportHandler extends DefaultHandler {
    private ImportManager _manager;
    private Stack<ImportNode> _elementStack;
    private boolean _enableParsing = false;
    private boolean _foundImportElement;

    public ImportHandler(ImportManager manager) {
      _manager = manager;
      _elementStack = new Stack<ImportNode>();
    }

    public void characters(char ch[], int start, int length) throws SAXException {
      // Text outside the root, or directly under it while the stack is empty, is dropped, so
      // whitespace between top-level beans is ignored.
      if (_enableParsing && !_elementStack.isEmpty()) {
        ImportNode node = _elementStack.peek();
        node.appendCharacters(ch, start, length);
      }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      // The root itself is never pushed, so an empty stack means the next element is a top-level
      // bean.
      if (qName.equals("import")) {
        _enableParsing = true;
        _foundImportElement = true;
      } else if (_enableParsing) {
        ImportNode node = new ImportNode(qName, attributes);
        _elementStack.push(node);
      }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
      if (qName.equals("import")) {
        _enableParsing = false;
      } else if (_enableParsing) {
        // endNode must run before the node is handed on, so that its text child exists when the
        // node is imported or attached.
        ImportNode node = _elementStack.pop();
        node.endNode();
        if (_elementStack.isEmpty()) {
          XMLClassData.xmlImportBeanNode(node, _manager, null);
        } else {
          ImportNode parent = _elementStack.peek();
          parent.addChild(node);
        }   
      }
    }

    public boolean isFoundImportElement() {
      return _foundImportElement;
    }
  }

  /**
   * A minimal DOM-like node: element children in order, one optional "#TEXT" child, and links
   * between siblings.
   */
  public static class ImportNode {
    private List<ImportNode> _children = new ArrayList<ImportNode>();
    private String _nodeName;
    private Attributes _attributes;
    private StringBuffer _text;
    private String _value;
    private ImportNode _sibling;

    public ImportNode() {
    }

    public ImportNode(String nodeName, Attributes attributes) {
      _nodeName = nodeName;
      // Copied because a SAX parser may reuse the Attributes object after startElement returns.
      _attributes = new AttributesImpl(attributes);
    }

    /**
     * Links the previous last child to the new one. The "#TEXT" child added by endNode gets no
     * such link.
     */
    public void addChild(ImportNode node) {
      if (_children.size() > 0) {
        _children.get(_children.size() - 1).setSibling(node);
      }
      _children.add(node);
    }

    /**
     * All text of the element is joined into one child placed after its element children. Example:
     * <a>x<b/>y</a> gives a the children b, then "#TEXT" with value "xy". Text that is only
     * whitespace also counts.
     */
    public void endNode() {
      if (_text != null) {
        ImportNode child = new ImportNode();
        child._nodeName = "#TEXT";
        child._value = _text.toString();
        _children.add(child);
      }
    }

    public void appendCharacters(char[] ch, int start, int length) {
      // Created lazily, so an element with no characters at all gets no text child.
      if (_text == null) {
        _text = new StringBuffer();
      }
      _text.append(ch, start, length);
    }

    public void setSibling(ImportNode sibling) {
      _sibling = sibling;
    }

    public String getNodeName() {
      return _nodeName;
    }

    public List<ImportNode> getChildNodes() {
      return _children;
    }

    public String getAttribute(String name) {
      return _attributes.getValue(name);
    }

    public boolean hasChildNodes() {
      return (_children.size() > 0);
    }

    /**
     * Throws on a node with no children, so callers check hasChildNodes first.
     */
    public ImportNode getFirstChild() {
      return _children.get(0);
    }

    public String getNodeValue() throws DOMException {
      return _value;
    }

    public ImportNode getNextSibling() {
      return _sibling;
    }
  }

  /**
   * Builds a non-validating parser with external DTD loading and external general and parameter
   * entities turned off.
   */
  public static SAXParser getSAXParser() throws ParserConfigurationException, SAXException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setValidating(false);
	// Disable external DTD
	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
    // Do not resolve external entities
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    SAXParser saxParser = factory.newSAXParser();
    // This is a Xerces-specific property, so it needs a Xerces-based parser factory. Each parser
    // gets its own new grammar pool.
    saxParser.setProperty("http://apache.org/xml/properties/internal/grammar-pool", new XMLGrammarPoolImpl());
    return saxParser;
  }
}
