// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.XmlElementBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

import gw.internal.xml.XmlSchemaTypeToJavaTypeMappings;
import gw.xml.XmlElement;
import gw.xml.XmlMixedContentText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Builds one XML element: its attributes, and its content (child builders, elements and text) in the order given.
 * Each {@code with} call gives the builder back, so calls chain; {@link #build} makes the element.
 */
public abstract class XmlElementBuilder<B extends XmlElementBuilder<B>> {

  static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

  private final QName _qname;
  private final Map<QName, Object> _attributes = new LinkedHashMap<>();
  private final List<Object> _content = new ArrayList<>();

  protected XmlElementBuilder(QName qname) {
    _qname = qname;
  }

  /** The name of an element of the XML Schema namespace. */
  static QName xsd(String localName) {
    return new QName(XSD_NS, localName, "xs");
  }

  @SuppressWarnings("unchecked")
  protected final B self() {
    return (B) this;
  }

  public B withAttributeValue(QName name, String value) {
    return withAttribute(name, value);
  }

  /** Sets an attribute to a value of any simple type (a QName, a number, an enumeration constant...); null removes it. */
  protected B withAttribute(QName name, Object value) {
    if (value == null) {
      _attributes.remove(name);
    }
    else {
      _attributes.put(name, value);
    }
    return self();
  }

  /** Sets an attribute of no namespace. */
  protected B withAttribute(String localName, Object value) {
    return withAttribute(new QName(localName), value);
  }

  public B withChild(XmlElementBuilder<?> child) {
    _content.add(child);
    return self();
  }

  public B withChild(XmlElement child) {
    _content.add(child);
    return self();
  }

  public B withMixedContent(XmlMixedContentText text) {
    _content.add(text);
    return self();
  }

  /** A new element of this builder's kind, before its attributes and content are set. */
  protected XmlElement createElement() {
    return new XmlElement(_qname);
  }

  /** The element, with its attributes and its content built in order (text runs are joined). */
  public XmlElement build() {
    XmlElement element = createElement();
    for (Map.Entry<QName, Object> attribute : _attributes.entrySet()) {
      element.setAttributeSimpleValue(attribute.getKey(), XmlSchemaTypeToJavaTypeMappings.toSimpleValue(attribute.getValue()));
    }
    StringBuilder text = null;
    for (Object item : _content) {
      if (item instanceof XmlElementBuilder) {
        element.addChild(((XmlElementBuilder<?>) item).build());
      }
      else if (item instanceof XmlElement) {
        element.addChild((XmlElement) item);
      }
      else {
        text = text == null ? new StringBuilder() : text;
        text.append(((XmlMixedContentText) item).getText());
      }
    }
    if (text != null) {
      element.set$Text(text.toString());
    }
    return element;
  }
}
