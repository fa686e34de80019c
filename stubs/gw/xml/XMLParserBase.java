// Stand-in for the scripting-language runtime's gw.xml.XMLParserBase (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import gw.xml.xsd.XSDSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Reads an XML document into a tree of nodes with the JDK's SAX parser: the factory makes the node of each element
 * (a node of the default class when it makes none); each node gets its attributes as written, its text, its
 * children and the file and line it was read at. Elements inside comments can be read too, as commented nodes.
 */
public abstract class XMLParserBase<T extends IXMLNodeParserCallbacks> {

  private final XMLNodeFactory<T> _nodeFactory;
  private final SAXParser _saxParser;
  private XMLNodeCreationCallback _creationCallback;

  protected XMLParserBase(XMLNodeFactory<T> nodeFactory) {
    this(nodeFactory, null);
  }

  protected XMLParserBase(XMLNodeFactory<T> nodeFactory, SAXParser saxParser) {
    _nodeFactory = nodeFactory;
    _saxParser = saxParser;
  }

  public XMLNodeFactory<T> getNodeFactory() {
    return _nodeFactory;
  }

  public void setCreationCallback(XMLNodeCreationCallback creationCallback) {
    _creationCallback = creationCallback;
  }

  /** The class of the nodes made for elements the factory makes none for. */
  @SuppressWarnings("unchecked")
  protected Class<T> getDefaultNodeClass() {
    return (Class<T>) (Class<?>) XMLNode.class;
  }

  public T parseFile(File file) {
    return parseFile(file, false, null);
  }

  public T parseFile(File file, XSDSource schema) {
    return parseFile(file, false, schema);
  }

  public T parseFile(File file, boolean handleCommentedElements, XSDSource schema) {
    byte[] bytes;
    try {
      bytes = Files.readAllBytes(file.toPath());
    }
    catch (IOException e) {
      throw new XMLParseException("Cannot read " + file, e);
    }
    return parse(bytes, file, file.getPath(), handleCommentedElements, schema);
  }

  public T parseInputStream(InputStream in, String fileName) {
    return parseInputStream(in, fileName, null);
  }

  public T parseInputStream(InputStream in, String fileName, XSDSource schema) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return parse(out.toByteArray(), fileName == null ? null : new File(fileName), fileName, false, schema);
    }
    catch (IOException e) {
      throw new XMLParseException("Cannot read " + fileName, e);
    }
  }

  public T parseReader(Reader reader, String fileName) {
    try {
      StringBuilder sb = new StringBuilder();
      char[] buf = new char[8192];
      int n;
      while ((n = reader.read(buf)) != -1) {
        sb.append(buf, 0, n);
      }
      return parseString(sb.toString(), fileName);
    }
    catch (IOException e) {
      throw new XMLParseException("Cannot read " + fileName, e);
    }
  }

  public T parseString(String xml, String fileName) {
    return parseString(xml, fileName, null);
  }

  /** A string has no file: its nodes' locations name none (the name only describes it in messages). */
  public T parseString(String xml, String fileName, XSDSource schema) {
    return parseText(xml, null, fileName, false, schema);
  }

  private T parse(byte[] bytes, File file, String description, boolean handleCommented, XSDSource schema) {
    validate(new StreamSource(new ByteArrayInputStream(bytes), description), description, schema);
    return run(new InputSource(new ByteArrayInputStream(bytes)), file, description, handleCommented, false);
  }

  private T parseText(String xml, File file, String description, boolean handleCommented, XSDSource schema) {
    validate(new StreamSource(new StringReader(xml), description), description, schema);
    return run(new InputSource(new StringReader(xml)), file, description, handleCommented, false);
  }

  private static void validate(StreamSource source, String description, XSDSource schema) {
    if (schema == null) {
      return;
    }
    try {
      schema.getSchema().newValidator().validate(source);
    }
    catch (SAXException | IOException e) {
      throw new XMLParseException(description + " does not conform to " + schema.getDescription() + ": " + e.getMessage(), e);
    }
  }

  private T run(InputSource source, File file, String description, boolean handleCommented, boolean commented) {
    Handler handler = new Handler(file, handleCommented, commented);
    try {
      SAXParser parser = _saxParser != null && !commented ? _saxParser : newSaxParser();
      parser.getXMLReader().setProperty("http://xml.org/sax/properties/lexical-handler", handler);
      source.setSystemId(file == null ? null : file.toURI().toString());
      parser.parse(source, handler);
    }
    catch (SAXParseException e) {
      throw new XMLParseException(description + ":" + e.getLineNumber() + ": " + e.getMessage(), e);
    }
    catch (SAXException | IOException | ParserConfigurationException e) {
      throw new XMLParseException("Cannot parse " + description + ": " + e.getMessage(), e);
    }
    return handler._root;
  }

  private static SAXParser newSaxParser() throws ParserConfigurationException, SAXException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
    return factory.newSAXParser();
  }

  private T newDefaultNode() {
    try {
      java.lang.reflect.Constructor<T> ctor = getDefaultNodeClass().getDeclaredConstructor();
      ctor.setAccessible(true);
      return ctor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new XMLParseException("Cannot make a node of " + getDefaultNodeClass().getName(), e);
    }
  }

  private boolean intern() {
    return _nodeFactory instanceof XMLInternData && ((XMLInternData) _nodeFactory).shouldIntern();
  }

  private final class Handler extends DefaultHandler2 {
    private final File _file;
    private final boolean _handleCommented;
    private final boolean _commented;
    private final Deque<T> _open = new ArrayDeque<>();
    private final Deque<StringBuilder> _text = new ArrayDeque<>();
    private Locator _locator;
    private T _root;

    Handler(File file, boolean handleCommented, boolean commented) {
      _file = file;
      _handleCommented = handleCommented;
      _commented = commented;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
      _locator = locator;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
      int colon = qName.indexOf(':');
      QName name = new QName(uri == null ? "" : uri, localName == null || localName.isEmpty() ? qName : localName,
                             colon < 0 ? "" : qName.substring(0, colon));
      T parent = _open.peek();
      T node = _nodeFactory.createNode(name, parent, attributes);
      if (node == null) {
        node = newDefaultNode();
      }
      int line = _locator == null ? 0 : _locator.getLineNumber();
      node.parseStarted(name, new FileNameAndLineNumber(_file, line), _commented);
      boolean intern = intern();
      for (int i = 0; i < attributes.getLength(); i++) {
        String attributeName = attributes.getQName(i);
        String value = attributes.getValue(i);
        node.parseAttribute(intern ? attributeName.intern() : attributeName, intern ? value.intern() : value);
      }
      if (parent != null) {
        parent.parseChild(node);
      }
      else {
        _root = node;
      }
      _open.push(node);
      _text.push(new StringBuilder());
    }

    @Override
    public void characters(char[] ch, int start, int length) {
      StringBuilder text = _text.peek();
      if (text != null) {
        text.append(ch, start, length);
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
      T node = _open.pop();
      String text = _text.pop().toString();
      if (!text.trim().isEmpty()) {
        node.parseText(text);
      }
      node.parseFinished();
      if (_creationCallback != null) {
        _creationCallback.nodeCreated(node);
      }
    }

    @Override
    public void comment(char[] ch, int start, int length) {
      T parent = _open.peek();
      String comment = new String(ch, start, length).trim();
      if (!_handleCommented || parent == null || !comment.startsWith("<")) {
        return;
      }
      T wrapper;
      try {
        wrapper = run(new InputSource(new StringReader("<commented>" + comment + "</commented>")), _file,
                      String.valueOf(_file), false, true);
      }
      catch (XMLParseException e) {
        return; // a comment that is not XML stays a comment
      }
      if (wrapper instanceof AbstractXMLNode) {
        for (Object child : new java.util.ArrayList<Object>(((AbstractXMLNode<?>) wrapper).getChildren())) {
          parent.parseChild((IXMLNodeParserCallbacks) child);
        }
      }
    }

    @Override
    public void error(SAXParseException e) throws SAXException {
      throw e;
    }
  }

  static String utf8(byte[] bytes) {
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
