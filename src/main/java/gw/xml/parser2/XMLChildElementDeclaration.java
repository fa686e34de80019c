/*
 * Declares one child element of an XML node type that may appear at most once. It holds the
 * element's qualified name, the node class that represents it, whether it is required, and a
 * type-name string. validateSchema counts the node's children of that class and records an error
 * in the given SchemaValidationResults when there are two or more, or when there are none and the
 * element is required. The declaration can't be overridden, and getClasses reports its single
 * element class.
 */
package gw.xml.parser2;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.IXMLNode;
import gw.xml.XMLUtilities;
import gw.xml.xsd.info.XSDElementRefInfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class XMLChildElementDeclaration<T extends IXMLNode> extends XMLFieldDeclaration {

  private QName _qName;
  private Class<T> _elementClass;
  private boolean _required;
  private String _elementRefClass;
  private XSDElementRefInfo _refInfo;

  @Deprecated
  public XMLChildElementDeclaration(String propertyName, String elementName, Class<T> elementClass, boolean required, String description, String elementRefClass, XSDElementRefInfo refInfo) {
    // A plain string becomes a QName with no namespace, so the prefix check in the target
    // constructor still rejects names such as "ns:item".
    this(propertyName, new QName(elementName), elementClass, required, description, elementRefClass, refInfo);
  }

  public XMLChildElementDeclaration(String propertyName, String elementName, Class<T> elementClass, boolean required, String description, String elementRefClass) {
    this(propertyName, new QName(elementName), elementClass, required, description, elementRefClass);
  }

  @Deprecated
  public XMLChildElementDeclaration(String propertyName, QName qName, Class<T> elementClass, boolean required, String description, String elementRefClass, XSDElementRefInfo refInfo) {
    super(propertyName, description);
    // Only the local part is checked, so a namespace has to come in through the QName itself and
    // never as a prefix, or construction fails.
    if(qName.getLocalPart().indexOf(':') >= 0) {
      throw new IllegalArgumentException("Element name '" + qName.getLocalPart() + "' must not contain a namespace prefix");
    }
    _qName = qName;
    _elementClass = elementClass;
    _required = required;
    _elementRefClass = elementRefClass;
    _refInfo = refInfo;
  }

  /**
   * This constructor leaves _refInfo null, so getRefInfo returns null.
   */
  public XMLChildElementDeclaration(String propertyName, QName qName, Class<T> elementClass, boolean required, String description, String elementRefClass) {
    super(propertyName, description);
    if(qName.getLocalPart().indexOf(':') >= 0) {
      throw new IllegalArgumentException("Element name '" + qName.getLocalPart() + "' must not contain a namespace prefix");
    }
    _qName = qName;
    _elementClass = elementClass;
    _required = required;
    _elementRefClass = elementRefClass;
  }

  public QName getQName() {
    return _qName;
  }

  public String getElementName() {
    return XMLUtilities.qnameToString(_qName);
  }

  public boolean isRequired() {
    return _required;
  }

  public Class<T> getElementClass() {
    return _elementClass;
  }

  public String getElementTypeName() {
    return _elementRefClass;
  }

  @Deprecated
  public XSDElementRefInfo getRefInfo() {
    return _refInfo;
  }
  
  public void validateSchema(SchemaValidationResults results, PLXMLNode node) {
    List children = node.getChildList(_elementClass);
    // Example: two matching children give ElementCanOnlyAppearOnce whatever _required is, zero
    // give ElementRequired only when _required is true, and exactly one adds nothing.
    if(children.size() > 1) {
      results.addError(new XMLParseError(node, new DisplayKey("Java.XML.ElementCanOnlyAppearOnce"), _qName));
    } else if(children.size() == 0 && _required) {
      results.addError(new XMLParseError(node, new DisplayKey("Java.XML.ElementRequired"), _qName));
    }
  }

  public void assertLegalOverride(XMLFieldDeclaration field, String declaringClassName) {
    throw new IllegalStateException("Child element delcarations can't be overridden");
  }

  public List<Class<? extends PLXMLNode>>  getClasses() {
    List<Class<? extends PLXMLNode>> classes = new ArrayList<Class<? extends PLXMLNode>>();
    // A fresh one-element list is built on each call, so a caller may change it without affecting
    // this declaration.
    classes.add((Class<? extends PLXMLNode>) _elementClass);
    return classes;
  }
}
