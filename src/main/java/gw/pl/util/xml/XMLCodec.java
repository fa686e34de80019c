package gw.pl.util.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Reads and writes IXMLSerializable objects as XML. An object is an element named by its XSI type
 * (or by the tag it is read under) with an xsi:type attribute; its fields are attributes and child
 * elements written by its write method and read back by its read method, both called on the element
 * being processed. A list is an element holding one element per item. An element added directly to
 * the document is written out to the codec's writer at once.
 */
public class XMLCodec {
  private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
  private static final String XSI_TYPE_ATTRIBUTE = "xsi:type";
  private static final String STRING_ELEMENT = "string";

  private final Reader _reader;
  private final Writer _writer;
  private final Document _document;
  private Node _currentNode;
  private boolean _alertOnNativeObject = true;
  private boolean _writePretty;

  /**
   * A codec reading the XML document the reader gives.
   */
  public XMLCodec(Reader reader) throws IOException {
    _reader = reader;
    _writer = null;
    _document = parse(new InputSource(reader));
    _currentNode = _document;
  }

  /**
   * A codec writing an XML document to the writer.
   */
  public XMLCodec(Writer writer) {
    _reader = null;
    _writer = writer;
    _document = newDocument();
    _currentNode = _document;
  }

  protected XMLCodec(Document document) {
    _reader = null;
    _writer = null;
    _document = document;
    _currentNode = document.getDocumentElement() != null ? document.getDocumentElement() : document;
  }

  /**
   * The node being read or written: the document at first, then the element of the object whose
   * read or write method is running.
   */
  public Node getCurrentNode() {
    return _currentNode;
  }

  /**
   * Whether writing a list item that is not IXMLSerializable fails (the default) or writes the item's
   * text as a string.
   */
  public void setAlertOnNativeObject(boolean alertOnNativeObject) {
    _alertOnNativeObject = alertOnNativeObject;
  }

  public void setWritePretty(boolean writePretty) {
    _writePretty = writePretty;
  }

  // ---- reading

  /**
   * Null when the current element has no such attribute.
   */
  public String readStringAttribute(String name) {
    Element element = currentElement();
    return element != null && element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

  /**
   * 0 when the attribute is missing.
   */
  public int readIntAttribute(String name) throws IOException {
    String value = readStringAttribute(name);
    try {
      return value == null ? 0 : Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      throw new IOException("Attribute " + name + " is not an integer: " + value, e);
    }
  }

  /**
   * False when the attribute is missing.
   */
  public boolean readBooleanAttribute(String name) {
    return Boolean.parseBoolean(readStringAttribute(name));
  }

  /**
   * The text of the child element, or null when there is none.
   */
  public String readStringElement(String tag) {
    Element child = findChild(_currentNode, tag);
    return child == null ? null : child.getTextContent();
  }

  /**
   * The object of the child element with the tag (the document's root element when reading the
   * document), or null when there is none.
   */
  public Object readObjectElement(String tag) throws IOException {
    Element element = findChild(_currentNode, tag);
    return element == null ? null : readObject(element);
  }

  /**
   * The items of the child list element with the tag; empty when there is none.
   */
  public List readListElement(String tag) throws IOException {
    List<Object> items = new ArrayList<Object>();
    Element list = findChild(_currentNode, tag);
    if (list != null) {
      for (Element item : childElements(list)) {
        if (STRING_ELEMENT.equals(item.getTagName()) && !item.hasAttribute(XSI_TYPE_ATTRIBUTE)) {
          items.add(item.getTextContent());
        } else {
          items.add(readObject(item));
        }
      }
    }
    return items;
  }

  private Object readObject(Element element) throws IOException {
    String xsiType = element.hasAttribute(XSI_TYPE_ATTRIBUTE) ? element.getAttribute(XSI_TYPE_ATTRIBUTE) : element.getTagName();
    Class<?> cls = XMLObjectSerializerRegistry.getClass(xsiType);
    if (cls == null) {
      throw new IOException("No class is registered for XSI type " + xsiType);
    }
    Object instance;
    try {
      instance = cls.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IOException("Cannot create " + cls.getName(), e);
    }
    return readInto(instance, element);
  }

  protected Object readInto(Object obj, Element element) throws IOException {
    Node previous = _currentNode;
    _currentNode = element;
    try {
      return invoke(findMethod(obj.getClass(), "read", 1), obj, this);
    } finally {
      _currentNode = previous;
    }
  }

  // ---- writing

  public void writeStringAttribute(String name, String value) {
    if (value != null) {
      currentElement().setAttribute(name, value);
    }
  }

  public void writeIntAttribute(String name, int value) {
    currentElement().setAttribute(name, String.valueOf(value));
  }

  public void writeBooleanAttribute(String name, boolean value) {
    currentElement().setAttribute(name, String.valueOf(value));
  }

  /**
   * Adds a child element holding the text; nothing for null.
   */
  public void writeStringElement(String tag, String value) throws IOException {
    if (value != null) {
      Element child = _document.createElement(tag);
      child.setTextContent(value);
      append(_currentNode, child);
    }
  }

  /**
   * Adds the object, as an element named by its XSI type, to the parent node.
   */
  public void writeObjectElement(Node parent, Object obj) throws IOException {
    append(parent, createObjectElement(obj));
  }

  public void writeListElement(String tag, List items) throws IOException {
    Element list = _document.createElement(tag);
    for (Object item : items) {
      if (item instanceof IXMLSerializable) {
        list.appendChild(createObjectElement(item));
      } else if (_alertOnNativeObject) {
        throw new IOException("Cannot write " + (item == null ? "null" : item.getClass().getName()) + " to XML: it is not IXMLSerializable");
      } else {
        Element string = _document.createElement(STRING_ELEMENT);
        string.setTextContent(String.valueOf(item));
        list.appendChild(string);
      }
    }
    append(_currentNode, list);
  }

  private Element createObjectElement(Object obj) throws IOException {
    String xsiType = (String) invoke(findMethod(obj.getClass(), "getXSIType", 0), obj);
    Element element = _document.createElement(xsiType);
    element.setAttributeNS(XSI_NAMESPACE, XSI_TYPE_ATTRIBUTE, xsiType);
    writeFrom(obj, element);
    return element;
  }

  protected void writeFrom(Object obj, Element element) throws IOException {
    Node previous = _currentNode;
    _currentNode = element;
    try {
      invoke(findMethod(obj.getClass(), "write", 2), obj, this, obj);
    } finally {
      _currentNode = previous;
    }
  }

  private void append(Node parent, Element child) throws IOException {
    parent.appendChild(child);
    if (parent == _document && _writer != null) {
      serialize(_document, _writer, _writePretty);
      _writer.flush();
    }
  }

  /**
   * Closes the reader or writer; failures to close are ignored.
   */
  public void close() {
    try {
      if (_reader != null) {
        _reader.close();
      }
      if (_writer != null) {
        _writer.close();
      }
    } catch (IOException e) {
      // Nothing more can be done with a stream that cannot be closed.
    }
  }

  // ---- Java serialization through XML

  /**
   * Reads the object's fields from the XML written by writeExternal.
   */
  public static void readExternal(ObjectInput in, IXMLSerializable obj) throws IOException {
    Document document = readExternalDocument(in);
    new XMLCodec(document).readInto(obj, document.getDocumentElement());
  }

  public static void writeExternal(ObjectOutput out, IXMLSerializable obj) throws IOException {
    writeExternalDocument(out, new XMLCodec(newDocument()), obj);
  }

  protected static Document readExternalDocument(ObjectInput in) throws IOException {
    byte[] bytes = new byte[in.readInt()];
    in.readFully(bytes);
    return parse(new InputSource(new StringReader(new String(bytes, StandardCharsets.UTF_8))));
  }

  protected static void writeExternalDocument(ObjectOutput out, XMLCodec codec, Object obj) throws IOException {
    codec._document.appendChild(codec.createObjectElement(obj));
    StringWriter xml = new StringWriter();
    serialize(codec._document, xml, false);
    byte[] bytes = xml.toString().getBytes(StandardCharsets.UTF_8);
    out.writeInt(bytes.length);
    out.write(bytes);
  }

  // ---- helpers

  private Element currentElement() {
    return _currentNode instanceof Element ? (Element) _currentNode : null;
  }

  private static Element findChild(Node parent, String tag) {
    for (Element child : childElements(parent)) {
      if (tag.equals(child.getTagName())) {
        return child;
      }
    }
    return null;
  }

  private static List<Element> childElements(Node parent) {
    List<Element> elements = new ArrayList<Element>();
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i) instanceof Element) {
        elements.add((Element) children.item(i));
      }
    }
    return elements;
  }

  private Method findMethod(Class<?> cls, String name, int paramCount) throws IOException {
    for (Method method : cls.getMethods()) {
      if (method.getName().equals(name) && method.getParameterCount() == paramCount
          && (paramCount == 0 || method.getParameterTypes()[0].isInstance(this))) {
        return method;
      }
    }
    throw new IOException(cls.getName() + " has no public " + name + " method for " + getClass().getName());
  }

  private static Object invoke(Method method, Object target, Object... args) throws IOException {
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof IOException) {
        throw (IOException) e.getCause();
      }
      throw new IOException("Failed to " + method.getName() + " " + target.getClass().getName(), e.getCause());
    } catch (IllegalAccessException e) {
      throw new IOException(e);
    }
  }

  protected static Document newDocument() {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Document parse(InputSource source) throws IOException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setXIncludeAware(false);
      return factory.newDocumentBuilder().parse(source);
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    } catch (SAXException e) {
      throw new IOException("Cannot parse XML: " + e.getMessage(), e);
    }
  }

  private static void serialize(Document document, Writer writer, boolean pretty) throws IOException {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      if (pretty) {
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      }
      transformer.transform(new DOMSource(document), new StreamResult(writer));
    } catch (TransformerException e) {
      throw new IOException("Cannot write XML: " + e.getMessage(), e);
    }
  }
}
