// Stand-in for the scripting-language runtime's gw.xml.AbstractXMLNode (not in the repo, no registry serves it): only the members this code calls.
package gw.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * A node of an XML tree read by {@link XMLParserBase}: the element's name, its attributes (by the names written in
 * the file), its text, its children and the place it was read. Subclasses give element types their own accessors.
 */
public abstract class AbstractXMLNode<T extends AbstractXMLNode> implements IXMLNode<T>, IReadOnlyXMLNode<T>, IXMLNodeParserCallbacks, Cloneable {

  private QName _qname;
  private Map<String, String> _attributes = new LinkedHashMap<>();
  private List<T> _children = new ArrayList<>();
  private T _parent;
  private String _text;
  private FileNameAndLineNumber _location;
  private boolean _commented;
  private String _comment;

  protected AbstractXMLNode() {
  }

  protected AbstractXMLNode(String elementName) {
    _qname = new QName(elementName);
  }

  protected AbstractXMLNode(QName qname) {
    _qname = qname;
  }

  // names

  /** The element name as written (with its prefix), else the local part of the default qualified name. */
  public String getElementName() {
    QName qname = getQName();
    return qname == null ? getDefaultElementName() : XMLUtilities.qnameToString(qname);
  }

  public void setElementName(String elementName) {
    _qname = new QName(elementName);
  }

  public QName getQName() {
    return _qname == null ? getDefaultQName() : _qname;
  }

  public void setQName(QName qname) {
    _qname = qname;
  }

  /** The element name of this node type: the class name without a trailing {@code Node}. */
  public String getDefaultElementName() {
    String name = getClass().getSimpleName();
    return name.endsWith("Node") && name.length() > 4 ? name.substring(0, name.length() - 4) : name;
  }

  public QName getDefaultQName() {
    return new QName(getDefaultElementName());
  }

  // attributes

  public String getAttributeValue(String name) {
    return _attributes.get(name);
  }

  /** Sets the attribute; a null value removes it. */
  public void setAttributeValue(String name, String value) {
    if (value == null) {
      _attributes.remove(name);
    }
    else {
      _attributes.put(name, value);
    }
  }

  public boolean hasAttribute(String name) {
    return _attributes.containsKey(name);
  }

  public boolean containsAttribute(String name) {
    return _attributes.containsKey(name);
  }

  public String removeAttribute(String name) {
    return _attributes.remove(name);
  }

  public void removeAttributeValue(String name) {
    _attributes.remove(name);
  }

  /** The attributes by name, in document order; the map is live. */
  public Map<String, String> getAttributes() {
    return _attributes;
  }

  public void setAttributes(Map<String, String> attributes) {
    _attributes = attributes;
  }

  /** Whether the attribute is written out; all are, unless a subclass leaves out some (defaults, say). */
  protected boolean includeAttribute(String name) {
    return true;
  }

  // text

  public String getText() {
    return _text;
  }

  public void setText(String text) {
    _text = text;
  }

  // tree

  public T getParent() {
    return _parent;
  }

  public void setParent(T parent) {
    _parent = parent;
  }

  /** The children in document order; the list is live. */
  public List<T> getChildren() {
    return _children;
  }

  @SuppressWarnings("unchecked")
  public void addChild(T child) {
    _children.add(child);
    child.setParent(this);
  }

  @SuppressWarnings("unchecked")
  public void addChild(T child, int index) {
    _children.add(index, child);
    child.setParent(this);
  }

  /** Adds the child before another one (at the end when that one is null or not a child). */
  @SuppressWarnings("unchecked")
  public void addChildElementBefore(T toAdd, T insertBefore) {
    int index = insertBefore == null ? -1 : _children.indexOf(insertBefore);
    if (index < 0) {
      _children.add(toAdd);
    }
    else {
      _children.add(index, toAdd);
    }
    toAdd.setParent(this);
  }

  public void removeChildElement(T child) {
    if (_children.remove(child)) {
      child.setParent(null);
    }
  }

  public int getIndexOfChild(T child) {
    return _children.indexOf(child);
  }

  /** The children that are instances of the class. */
  @SuppressWarnings("unchecked")
  public <C> List<C> getChildList(Class<C> type) {
    List<C> result = new ArrayList<>();
    for (T child : _children) {
      if (type.isInstance(child)) {
        result.add((C) child);
      }
    }
    return result;
  }

  /** The first child that is an instance of the class, or null. */
  @SuppressWarnings("unchecked")
  public <C> C getChildElement(Class<C> type) {
    for (T child : _children) {
      if (type.isInstance(child)) {
        return (C) child;
      }
    }
    return null;
  }

  /** The first child of this element name, or null. */
  public T getChild(String elementName) {
    for (T child : _children) {
      if (elementName.equals(child.getElementName())) {
        return child;
      }
    }
    return null;
  }

  /** The children of this element name. */
  public List<T> getChildren(String elementName) {
    List<T> result = new ArrayList<>();
    for (T child : _children) {
      if (elementName.equals(child.getElementName())) {
        result.add(child);
      }
    }
    return result;
  }

  // place

  public FileNameAndLineNumber getFileNameAndLineNumber() {
    return _location;
  }

  public FileNameAndLineNumber getLocation() {
    return _location;
  }

  public void setFileNameAndLineNumber(FileNameAndLineNumber location) {
    _location = location;
  }

  public int getLineNumber() {
    return _location == null ? -1 : _location.getLineNumber();
  }

  /** Whether the node was read from inside a comment. */
  public boolean isCommented() {
    return _commented;
  }

  public void setCommented(boolean commented) {
    _commented = commented;
  }

  /** A comment written just before the element, or null. */
  public String getComment() {
    return _comment;
  }

  public void setComment(String comment) {
    _comment = comment;
  }

  /**
   * A copy of this node with its own attributes and its own copies of the children; the copy has no parent.
   * It is a new instance of the node's class, so its other fields (caches such as an entity's descendants)
   * are its own; subclasses copy the fields they keep outside the XML. A class with no no-argument
   * constructor is copied field by field.
   */
  @Override
  @SuppressWarnings("unchecked")
  public AbstractXMLNode<T> clone() {
    AbstractXMLNode<T> copy;
    try {
      java.lang.reflect.Constructor<?> constructor = getClass().getDeclaredConstructor();
      constructor.setAccessible(true);
      copy = (AbstractXMLNode<T>) constructor.newInstance();
      copy._qname = _qname;
      copy._text = _text;
      copy._location = _location;
      copy._commented = _commented;
      copy._comment = _comment;
    } catch (NoSuchMethodException noDefaultConstructor) {
      try {
        copy = (AbstractXMLNode<T>) super.clone();
      } catch (CloneNotSupportedException e) {
        throw new IllegalStateException(e);
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    copy._attributes = new LinkedHashMap<>(_attributes);
    copy._parent = null;
    copy._children = new ArrayList<>();
    for (T child : _children) {
      copy.addChild((T) child.clone());
    }
    return copy;
  }

  // walking

  /** Visits this node and then every node below it, depth first. */
  @SuppressWarnings("unchecked")
  public void visitAll(XMLNodeVisitor<T> visitor) {
    visitor.visit((T) this);
    for (T child : new ArrayList<>(_children)) {
      child.visitAll(visitor);
    }
  }

  /** As {@link #visitAll}, for upgrade code that may change the tree while it walks. */
  public void visitAllForUpgrade(XMLNodeVisitor<T> visitor) {
    visitAll(visitor);
  }

  /** Adds this node and the nodes below it that the predicate accepts to the list, depth first. */
  @SuppressWarnings("unchecked")
  public void find(XMLNodePredicate<T> predicate, List<T> found) {
    if (predicate.accept((T) this)) {
      found.add((T) this);
    }
    for (T child : _children) {
      child.find(predicate, found);
    }
  }

  public List<T> find(XMLNodePredicate<T> predicate) {
    List<T> found = new ArrayList<>();
    find(predicate, found);
    return found;
  }

  /** This node and the nodes below it that the predicate accepts, depth first. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public List<T> findAll(XMLNodePredicate predicate) {
    return find((XMLNodePredicate<T>) predicate);
  }

  // parser callbacks

  public void parseStarted(QName qname, FileNameAndLineNumber location, boolean commented) {
    _qname = qname;
    _location = location;
    _commented = commented;
  }

  public void parseAttribute(String name, String value) {
    setAttributeValue(name, value);
  }

  @SuppressWarnings("unchecked")
  public void parseChild(IXMLNodeParserCallbacks child) {
    addChild((T) child);
  }

  public void parseText(String text) {
    _text = text;
  }

  public void parseFinished() {
  }

  // writing

  public void writeTo(Writer writer) throws IOException {
    new XMLNodeWriter(writer, IXMLNodeFormat.COMPACT, true, false).write(this);
  }

  public void writeTo(OutputStream out) throws IOException {
    Writer writer = new java.io.OutputStreamWriter(out, java.nio.charset.StandardCharsets.UTF_8);
    writeTo(writer);
    writer.flush();
  }

  public void writeTo(OutputStream out, IXMLNodeFormat format) throws IOException {
    Writer writer = new java.io.OutputStreamWriter(out, java.nio.charset.StandardCharsets.UTF_8);
    new XMLNodeWriter(writer, format, true, false).write(this);
    writer.flush();
  }

  public void writeTo(java.io.File file) throws IOException {
    writeTo(file, IXMLNodeFormat.COMPACT);
  }

  /** Writes the node to the file, replacing what it held. */
  public void writeTo(java.io.File file, IXMLNodeFormat format) throws IOException {
    try (OutputStream out = new java.io.FileOutputStream(file)) {
      writeTo(out, format);
    }
  }

  /** The node written out as XML text. */
  public String asString() {
    StringWriter writer = new StringWriter();
    try {
      writeTo(writer);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return writer.toString();
  }

  /** The node written out as XML text. */
  public String asUTFString() {
    return asString();
  }

  /** Whether the writer includes the attribute (subclasses may leave out defaults). */
  final boolean writesAttribute(String name) {
    return includeAttribute(name);
  }
}
