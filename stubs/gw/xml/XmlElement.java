// Stand-in for the scripting-language runtime's gw.xml.XmlElement (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import gw.internal.xml.XmlElementInternals;
import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * An XML element: its name and the type instance that holds its attributes, children and simple content. Elements
 * of generated types read their content by property; any element can be read and changed by name.
 */
public class XmlElement extends XmlBase {

  protected final XmlElementState _state;

  /** An element of this name with no schema type: any attributes and children. */
  public XmlElement(QName qname) {
    _state = new XmlElementState(qname, null, new AnyType());
  }

  public XmlElement(String localName) {
    this(new QName(localName));
  }

  public XmlElement(QName qname, XmlTypeInstance typeInstance) {
    _state = new XmlElementState(qname, null, typeInstance);
  }

  protected XmlElement(int typeId, QName qname, XmlElementTypeDataImpl type, XmlTypeInstanceTypeDataImpl typeInstanceType,
                       XmlTypeInstance typeInstance) {
    _state = new XmlElementState(qname, type, typeInstance);
  }

  protected XmlElement(int typeId, XmlElementState state) {
    _state = state;
  }

  /** The shared state of this element (runtime use). */
  public final XmlElementState internal$State() {
    return _state;
  }

  public QName get$QName() {
    return _state.getQName();
  }

  public void set$QName(QName qname) {
    _state.setQName(qname);
  }

  /** The namespace of the element's name, with the prefix it is written under. */
  public XmlNamespace get$Namespace() {
    return new XmlNamespace(get$QName().getNamespaceURI(), get$QName().getPrefix());
  }

  /** A comment written as the element's first content, or null. */
  public String get$Comment() {
    return _state.getComment();
  }

  public void set$Comment(String comment) {
    _state.setComment(comment);
  }

  public XmlTypeInstance get$TypeInstance() {
    return _state.getTypeInstance();
  }

  public void set$TypeInstance(XmlTypeInstance typeInstance) {
    _state.setTypeInstance(typeInstance);
  }

  /** The schema type of the element's content. */
  public XmlTypeInstanceTypeData get$TypeData() {
    return get$TypeInstance().get$TypeData();
  }

  public Class<? extends XmlElement> get$Class() {
    return getClass();
  }

  /**
   * This element seen as the given generated element type: the same state, through that type's properties.
   */
  @SuppressWarnings("unchecked")
  public <T> T cast(Class<T> type) {
    if (type.isInstance(this)) {
      return (T) this;
    }
    if (!XmlElement.class.isAssignableFrom(type)) {
      throw new ClassCastException(getClass().getName() + " cannot be cast to " + type.getName());
    }
    try {
      Constructor<T> ctor = type.getDeclaredConstructor(XmlElementState.class);
      ctor.setAccessible(true);
      return ctor.newInstance(_state);
    }
    catch (ReflectiveOperationException e) {
      throw new ClassCastException(getClass().getName() + " cannot be cast to " + type.getName() + ": " + e);
    }
  }

  // namespaces

  /** Declares the namespace on this element, so that it and its children are written with this prefix. */
  public void declareNamespace(XmlNamespace namespace) {
    List<XmlNamespace> declared = _state.getDeclaredNamespaces();
    declared.removeIf(ns -> ns.getPrefix().equals(namespace.getPrefix()));
    declared.add(namespace);
  }

  /** Declares the namespace and prefix of the name. */
  public void declareNamespace(QName name) {
    declareNamespace(new XmlNamespace(name.getNamespaceURI(), name.getPrefix()));
  }

  public void declareNamespace(String namespaceURI, String prefix) {
    declareNamespace(new XmlNamespace(namespaceURI, prefix));
  }

  public List<XmlNamespace> getDeclaredNamespaces() {
    return _state.getDeclaredNamespaces();
  }

  // attributes

  public String getAttributeValue(QName name) {
    return get$TypeInstance().getAttributeValue(name);
  }

  public String getAttributeValue(String localName) {
    return get$TypeInstance().getAttributeValue(localName);
  }

  public void setAttributeValue(QName name, String value) {
    get$TypeInstance().setAttributeValue(name, value);
  }

  public void setAttributeValue(String localName, String value) {
    get$TypeInstance().setAttributeValue(localName, value);
  }

  /** Sets the attribute and gives this element, for chained calls. */
  public XmlElement withAttributeValue(QName name, String value) {
    setAttributeValue(name, value);
    return this;
  }

  public XmlSimpleValue getAttributeSimpleValue(QName name) {
    return get$TypeInstance().getAttributeSimpleValue(name);
  }

  public void setAttributeSimpleValue(QName name, XmlSimpleValue value) {
    get$TypeInstance().setAttributeSimpleValue(name, value);
  }

  public List<QName> getAttributeNames() {
    return get$TypeInstance().getAttributeNames();
  }

  // children

  /** The child elements; the list is live. */
  public List<XmlElement> get$Children() {
    return get$TypeInstance().getChildren();
  }

  public List<XmlElement> get$Children(QName name) {
    return get$TypeInstance().getChildren(name);
  }

  /** The first child of this name, or null. */
  public XmlElement getChild(QName name) {
    return get$TypeInstance().getChild(name);
  }

  public XmlElement getChild(String localName) {
    return getChild(new QName(localName));
  }

  public void addChild(XmlElement child) {
    get$TypeInstance().addChild(child);
  }

  /** Adds the child and gives this element, for chained calls. */
  public XmlElement withChild(XmlElement child) {
    addChild(child);
    return this;
  }

  public boolean removeChild(XmlElement child) {
    return get$TypeInstance().removeChild(child);
  }

  // simple content

  public XmlSimpleValue get$SimpleValue() {
    return get$TypeInstance().get$SimpleValue();
  }

  public void set$SimpleValue(XmlSimpleValue value) {
    get$TypeInstance().set$SimpleValue(value);
  }

  public String get$Text() {
    return get$TypeInstance().get$Text();
  }

  public void set$Text(String text) {
    get$TypeInstance().set$Text(text);
  }

  /** Whether the element is written with {@code xsi:nil="true"}. */
  public boolean is$Nil() {
    return _state.isNil();
  }

  public void set$Nil(boolean nil) {
    _state.setNil(nil);
  }

  // writing

  /** Writes the element to the stream as UTF-8 XML; the stream stays open. */
  public void writeTo(OutputStream out) {
    writeTo(out, new XmlSerializationOptions());
  }

  public void writeTo(OutputStream out, XmlSerializationOptions options) {
    try {
      XmlElementInternals.instance().write(this, out, options);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The element written out as UTF-8 bytes. */
  public byte[] bytes() {
    return bytes(new XmlSerializationOptions());
  }

  public byte[] bytes(XmlSerializationOptions options) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    writeTo(out, options);
    return out.toByteArray();
  }

  public String asUTFString() {
    return new String(bytes(), StandardCharsets.UTF_8);
  }

  public String asUTFString(XmlSerializationOptions options) {
    return new String(bytes(options), StandardCharsets.UTF_8);
  }

  public void print() {
    System.out.println(asUTFString());
  }

  @Override
  public String toString() {
    return asUTFString();
  }

  // parsing, into elements of no schema type

  public static XmlElement parse(byte[] bytes) {
    return XmlElementInternals.instance().cg_parse(null, bytes, null);
  }

  public static XmlElement parse(File file) {
    return XmlElementInternals.instance().cg_parse(null, file, null);
  }

  public static XmlElement parse(InputStream stream) {
    return XmlElementInternals.instance().cg_parse(null, stream, null);
  }

  public static XmlElement parse(Reader reader) {
    return XmlElementInternals.instance().cg_parse(null, reader, null);
  }

  public static XmlElement parse(String text) {
    return XmlElementInternals.instance().cg_parse(null, text, null);
  }

  public static XmlElement parse(URL url) {
    return XmlElementInternals.instance().cg_parse(null, url, null);
  }

  public static XmlElement parse(Path path) {
    return XmlElementInternals.instance().cg_parse(null, path, null);
  }
}
