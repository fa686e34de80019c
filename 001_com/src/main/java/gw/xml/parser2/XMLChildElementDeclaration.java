/*
 * Declares a child element that may appear at most once under a node. It is keyed by a
 * namespace-aware QName and bound to the Java class used for that child. validateSchema counts the
 * node's children of that class and reports either more than one child or, when the child is
 * required, none. The declaration can't be overridden, and getClasses reports its single element
 * class.
 */
package gw.xml.parser2;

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

  /**
   * Wraps the plain name in a QName with no namespace and passes it to the other constructor,
   * which does the checking.
   */
  public XMLChildElementDeclaration(String propertyName, String elementName, Class<T> elementClass, boolean required, String description, String elementRefClass, XSDElementRefInfo refInfo) {
    this( propertyName, new QName( elementName ), elementClass, required, description, elementRefClass, refInfo );
  }

  public XMLChildElementDeclaration(String propertyName, QName qName, Class<T> elementClass, boolean required, String description, String elementRefClass, XSDElementRefInfo refInfo) {
    super(propertyName, description);
    // A prefixed name such as "ns:item" is rejected; a namespace has to be given through the QName
    // itself.
    if (qName.getLocalPart().indexOf(':') >= 0) {
      throw new IllegalArgumentException("Element name '" + qName.getLocalPart() + "' must not contain a namespace prefix");
    }
    _qName = qName;
    _elementClass = elementClass;
    _required = required;
    _elementRefClass = elementRefClass;
    _refInfo = refInfo;
  }

  public QName getQName() {
    return _qName;
  }

  public String getElementName() {
    return XMLUtilities.qnameToString( _qName );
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

  public XSDElementRefInfo getRefInfo() {
    return _refInfo;
  }

  @Override
  public void validateSchema(SchemaValidationResults results, PLXMLNode node) {
    // Children are matched by element class, not by QName.
    List children = node.getChildList( _elementClass );
    // The duplicate check comes first and applies whether or not the child is required; two
    // children give one "only once" error.
    if( children.size() > 1 ) {
      results.addError(new SchemaValidationError(node, "The element " + _qName + " can only appear once as a child"));
    } else if( children.size() == 0 && _required ) {
      results.addError(new SchemaValidationError(node, "The element " + _qName + " is required as a child"));
    }
  }

  public void assertLegalOverride(XMLFieldDeclaration field, String declaringClassName) {
    // This always throws, whatever field is passed.
    throw new IllegalStateException("Child element delcarations can't be overridden");
  }

  @Override
  public List<Class<? extends PLXMLNode>> getClasses() {
    // Each call builds a fresh list, so callers can change it without affecting this declaration.
    List<Class<? extends PLXMLNode>> classes = new ArrayList<>();
    classes.add( _elementClass );
    return classes;
  }
}
