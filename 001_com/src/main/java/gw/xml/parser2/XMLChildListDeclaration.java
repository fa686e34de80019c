/*
 * Declares a repeated child element with minimum and maximum occurrence bounds. It is keyed by a
 * QName and bound to the Java class of each child. validateSchema fetches the node's children for
 * this declaration and reports counts below the minimum or above the maximum. Like the
 * single-child declaration, it can't be overridden, and it reports its element class from
 * getClasses.
 */
package gw.xml.parser2;

import gw.xml.IXMLNode;
import gw.xml.XMLUtilities;
import gw.xml.xsd.info.XSDElementRefInfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class XMLChildListDeclaration<T extends IXMLNode> extends XMLFieldDeclaration {
  private QName _qName;
  private Class<T> _elementClass;
  private int _minOccurs;
  private int _maxOccurs;
  private String _elementRefClass;
  private XSDElementRefInfo _refInfo;

  /**
   * Wraps the plain name in a QName with no namespace; the delegated constructor does the prefix
   * check.
   */
  public XMLChildListDeclaration(String propertyName, String elementName, Class<T> elementClass, int minOccurs, int maxOccurs, String description, String elementRefClass, XSDElementRefInfo refInfo) {
    this( propertyName, new QName( elementName ), elementClass, minOccurs, maxOccurs, description, elementRefClass, refInfo );
  }

  public XMLChildListDeclaration(String propertyName, QName qName, Class<T> elementClass, int minOccurs, int maxOccurs, String description, String elementRefClass, XSDElementRefInfo refInfo) {
    super(propertyName, description);
    // Prefixed local names such as "ns:item" are rejected, just as for single child elements.
    if (qName.getLocalPart().indexOf(':') >= 0) {
      throw new IllegalArgumentException("Element name '" + qName.getLocalPart() + "' must not contain a namespace prefix");
    }
    _qName = qName;
    _elementClass = elementClass;
    _minOccurs = minOccurs;
    _maxOccurs = maxOccurs;
    _elementRefClass = elementRefClass;
    _refInfo = refInfo;
  }

  public QName getQName() {
    return _qName;
  }

  public String getElementName() {
    return XMLUtilities.qnameToString( _qName );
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

  public int getMinOccurs() {
    return _minOccurs;
  }

  @Override
  public void validateSchema(SchemaValidationResults results, PLXMLNode node) {
    // Children are fetched by passing this declaration, while the single-child declaration fetches
    // them by class.
    List list = node.getChildList( this );
    // With a minimum of 2 and one child, the message reads "at least 2 child elements"; with a
    // minimum of 1 it uses the singular "element".
    if( list.size() < _minOccurs ) {
      results.addError(new SchemaValidationError(node, "There must be at least " + _minOccurs + " child element" + (_minOccurs == 1 ? "" : "s") + " of type " + _qName));
    }
    // a max of -1 means unbounded
    if( _maxOccurs != -1 && list.size() > _maxOccurs ) {
      // The two bounds are checked independently. A maximum of 3 with 4 children adds this error,
      // and if the minimum exceeds the maximum, every count fails at least one check.
      results.addError(new SchemaValidationError(node, "There can be at most " + _maxOccurs + " child elements of type " + _qName));
    }
  }

  public void assertLegalOverride(XMLFieldDeclaration field, String declaringClassName) {
    // This always throws, whatever field is passed.
    throw new IllegalStateException("Child list delcarations can't be overridden");
  }

  @Override
  public List<Class<? extends PLXMLNode>> getClasses() {
    // Each call returns a new one-element list.
    List<Class<? extends PLXMLNode>> classes = new ArrayList<>();
    classes.add( _elementClass );
    return classes;
  }
}
