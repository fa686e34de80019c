// Stand-in for the scripting-language runtime's gw.internal.xml.XmlElementInternals (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.xml.XmlElement;
import gw.xml.XmlException;
import gw.xml.XmlNamespace;
import gw.xml.XmlParseOptions;
import gw.xml.XmlSerializationOptions;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads XML into elements (of the generated types where the schema types declare them) with the JDK's DOM parser,
 * and writes elements back out as XML.
 */
public class XmlElementInternals {

  private static final XmlElementInternals INSTANCE = new XmlElementInternals();

  private static final String XSI_NS = XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI;

  public static XmlElementInternals instance() {
    return INSTANCE;
  }

  // parsing

  public XmlElement cg_parse(XmlElementTypeDataImpl type, byte[] bytes, XmlParseOptions options) {
    return parse(type, new InputSource(new ByteArrayInputStream(bytes)), options);
  }

  public XmlElement cg_parse(XmlElementTypeDataImpl type, File file, XmlParseOptions options) {
    return cg_parse(type, file.toPath(), options);
  }

  public XmlElement cg_parse(XmlElementTypeDataImpl type, InputStream stream, XmlParseOptions options) {
    return parse(type, new InputSource(stream), options);
  }

  public XmlElement cg_parse(XmlElementTypeDataImpl type, Reader reader, XmlParseOptions options) {
    return parse(type, new InputSource(reader), options);
  }

  public XmlElement cg_parse(XmlElementTypeDataImpl type, String text, XmlParseOptions options) {
    return parse(type, new InputSource(new StringReader(text)), options);
  }

  public XmlElement cg_parse(XmlElementTypeDataImpl type, URL url, XmlParseOptions options) {
    try (InputStream in = url.openStream()) {
      InputSource source = new InputSource(in);
      source.setSystemId(url.toExternalForm());
      return parse(type, source, options);
    }
    catch (IOException e) {
      throw new XmlException("Cannot read " + url, e);
    }
  }

  public XmlElement cg_parse(XmlElementTypeDataImpl type, Path path, XmlParseOptions options) {
    try (InputStream in = Files.newInputStream(path)) {
      InputSource source = new InputSource(in);
      source.setSystemId(path.toUri().toString());
      return parse(type, source, options);
    }
    catch (IOException e) {
      throw new XmlException("Cannot read " + path, e);
    }
  }

  private XmlElement parse(XmlElementTypeDataImpl type, InputSource source, XmlParseOptions options) {
    Document doc;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      doc = builder.parse(source);
    }
    catch (ParserConfigurationException | SAXException | IOException e) {
      throw new XmlException("Cannot parse XML: " + e.getMessage(), e);
    }
    Element root = doc.getDocumentElement();
    QName rootName = qname(root);
    Class<?> rootClass = null;
    if (type != null) {
      if (!rootName.equals(type.getQName())) {
        throw new XmlException("Expected root element " + type.getQName() + " but found " + rootName);
      }
      rootClass = type.getJavaClass();
    }
    boolean validate = options != null && options.getValidate();
    Map<String, String> scope = new HashMap<>();
    scope.put("xml", XMLConstants.XML_NS_URI);
    return build(root, rootClass, validate, scope);
  }

  private XmlElement build(Element dom, Class<?> elementClass, boolean validate, Map<String, String> parentScope) {
    QName name = qname(dom);
    XmlElement element;
    if (elementClass != null) {
      element = XmlElementTypeDataImpl.forClass(elementClass).newInstance();
    }
    else {
      element = new XmlElement(name);
    }
    element.set$QName(name);
    XmlTypeInstance instance = element.get$TypeInstance();
    XmlTypeInstanceState state = instance.internal$State();
    XmlTypeInstanceTypeDataImpl type = state.getType();

    NamedNodeMap attributes = dom.getAttributes();
    Map<String, String> scope = parentScope;
    for (int i = 0; i < attributes.getLength(); i++) {
      Attr attr = (Attr) attributes.item(i);
      if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI())) {
        if (scope == parentScope) {
          scope = new HashMap<>(parentScope);
        }
        scope.put(attr.getPrefix() == null ? "" : attr.getLocalName(), attr.getValue());
      }
    }
    for (int i = 0; i < attributes.getLength(); i++) {
      Attr attr = (Attr) attributes.item(i);
      String ns = attr.getNamespaceURI();
      if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(ns)) {
        String prefix = attr.getPrefix() == null ? "" : attr.getLocalName();
        element.declareNamespace(new XmlNamespace(attr.getValue(), prefix));
      }
      else if (XSI_NS.equals(ns) && "nil".equals(attr.getLocalName())) {
        element.set$Nil("true".equals(attr.getValue().trim()));
      }
      else {
        QName attrName = new QName(ns == null ? "" : ns, attr.getLocalName(), attr.getPrefix() == null ? "" : attr.getPrefix());
        state.getAttributes().put(attrName, XmlSchemaTypeToJavaTypeMappings.parsedText(attr.getValue(), scope));
      }
    }

    boolean hasElements = false;
    boolean hasText = false;
    StringBuilder text = new StringBuilder();
    NodeList nodes = dom.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        hasElements = true;
        QName childName = qname((Element) node);
        Class<?> childClass = type == null ? null : type.getChildElementClass(childName);
        if (childClass == null && type != null) {
          childClass = type.getGlobalElementClass(childName);
        }
        if (childClass == null && validate && type != null && elementClass != null) {
          throw new XmlException("Unexpected element " + childName + " in " + name);
        }
        state.getChildren().add(build((Element) node, childClass, validate, scope));
      }
      else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
        hasText = true;
        text.append(node.getNodeValue());
      }
    }
    if (!hasElements && hasText) {
      state.setSimpleValue(XmlSchemaTypeToJavaTypeMappings.parsedText(text.toString(), scope));
    }
    return element;
  }

  private static QName qname(Element e) {
    String ns = e.getNamespaceURI();
    String local = e.getLocalName() == null ? e.getTagName() : e.getLocalName();
    return new QName(ns == null ? "" : ns, local, e.getPrefix() == null ? "" : e.getPrefix());
  }

  // writing

  public void write(XmlElement element, OutputStream out, XmlSerializationOptions options) throws IOException {
    XmlWriter writer = new XmlWriter(out, options);
    Map<String, String> scope = new HashMap<>();
    scope.put("xml", XMLConstants.XML_NS_URI);
    write(element, writer, scope);
    writer.finish();
  }

  /** Writes the element, declaring the namespaces its names need that are not in scope. */
  public void write(XmlElement element, XmlWriter writer, Map<String, String> inScope) throws IOException {
    Map<String, String> scope = new HashMap<>(inScope);
    Map<String, String> declarations = new LinkedHashMap<>();
    for (XmlNamespace ns : element.getDeclaredNamespaces()) {
      if (!ns.getNamespaceURI().equals(scope.get(ns.getPrefix()))) {
        declare(ns.getPrefix(), ns.getNamespaceURI(), scope, declarations);
      }
    }
    String elementName = name(element.get$QName(), true, scope, declarations);
    XmlTypeInstance instance = element.get$TypeInstance();
    XmlTypeInstanceState state = instance.internal$State();
    List<String[]> attributes = new ArrayList<>();
    for (Map.Entry<QName, XmlSimpleValue> attribute : state.getAttributes().entrySet()) {
      String attributeName = name(attribute.getKey(), false, scope, declarations);
      attributes.add(new String[]{attributeName, null});
    }
    if (element.is$Nil()) {
      attributes.add(new String[]{name(new QName(XSI_NS, "nil", "xsi"), false, scope, declarations), "true"});
    }
    // the namespaces of QName values need prefixes too; values are serialized once every prefix is known
    List<XmlSimpleValue> values = new ArrayList<>(state.getAttributes().values());
    if (state.getSimpleValue() != null) {
      values.add(state.getSimpleValue());
    }
    for (XmlSimpleValue value : values) {
      for (QName referenced : value.getQNames()) {
        if (!referenced.getNamespaceURI().isEmpty() && !scope.containsValue(referenced.getNamespaceURI())) {
          name(referenced, true, scope, declarations);
        }
      }
    }
    Map<String, String> prefixByUri = new HashMap<>();
    for (Map.Entry<String, String> binding : scope.entrySet()) {
      prefixByUri.putIfAbsent(binding.getValue(), binding.getKey());
    }
    XmlSerializationContext context = new XmlSerializationContext(prefixByUri);
    int i = 0;
    for (XmlSimpleValue value : state.getAttributes().values()) {
      attributes.get(i++)[1] = value.serialize(context);
    }

    writer.startElement(elementName);
    for (Map.Entry<String, String> declaration : declarations.entrySet()) {
      writer.addAttribute(declaration.getKey().isEmpty() ? "xmlns" : "xmlns:" + declaration.getKey(), declaration.getValue());
    }
    for (String[] attribute : attributes) {
      writer.addAttribute(attribute[0], attribute[1]);
    }
    if (element.get$Comment() != null) {
      writer.writeComment(element.get$Comment());
    }
    // mixed content: the text comes before the child elements
    XmlSimpleValue value = state.getSimpleValue();
    if (value != null) {
      writer.addText(value.serialize(context));
    }
    for (XmlElement child : state.getChildren()) {
      write(child, writer, scope);
    }
    writer.endElement();
  }

  /** The name as written, with a prefix bound to its namespace (declaring one when none is in scope). */
  private static String name(QName name, boolean isElement, Map<String, String> scope, Map<String, String> declarations) {
    String uri = name.getNamespaceURI();
    String local = name.getLocalPart();
    if (uri.isEmpty()) {
      if (isElement && scope.get("") != null && !scope.get("").isEmpty()) {
        declare("", "", scope, declarations);
      }
      return local;
    }
    String wanted = name.getPrefix();
    if (uri.equals(scope.get(wanted)) && (isElement || !wanted.isEmpty())) {
      return wanted.isEmpty() ? local : wanted + ":" + local;
    }
    for (Map.Entry<String, String> binding : scope.entrySet()) {
      if (uri.equals(binding.getValue()) && (isElement || !binding.getKey().isEmpty())) {
        return binding.getKey().isEmpty() ? local : binding.getKey() + ":" + local;
      }
    }
    String prefix = wanted;
    if ((!isElement && prefix.isEmpty()) || declarations.containsKey(prefix)) {
      int n = 0;
      do {
        prefix = "ns" + n++;
      } while (scope.containsKey(prefix));
    }
    declare(prefix, uri, scope, declarations);
    return prefix.isEmpty() ? local : prefix + ":" + local;
  }

  private static void declare(String prefix, String uri, Map<String, String> scope, Map<String, String> declarations) {
    scope.put(prefix, uri);
    declarations.put(prefix, uri);
  }
}
