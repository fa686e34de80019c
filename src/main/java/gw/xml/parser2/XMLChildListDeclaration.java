/*
 * Declares a repeating child element of an XML node type, with lower and upper occurrence bounds,
 * the node class for each item and a type-name string. validateSchema fetches the node's child
 * list for this declaration and adds an error to the SchemaValidationResults for each bound the
 * count breaks. An upper bound of -1 means there is no limit. These declarations can't be
 * overridden, and getClasses reports the one item class.
 */
package gw.xml.parser2;

import com.elnovio.pl.system.locale.DisplayKey;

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


  @Deprecated
  public XMLChildListDeclaration(String propertyName, String elementName, Class<T> elementClass, int minOccurs, int maxOccurs, String description, String elementRefClass, XSDElementRefInfo refInfo) {
    // Strings become namespace-less QNames before the shared prefix check runs.
    this(propertyName, new QName(elementName), elementClass, minOccurs, maxOccurs, description, elementRefClass, refInfo);
  }

  public XMLChildListDeclaration(String propertyName, String elementName, Class<T> elementClass, int minOccurs, int maxOccurs, String description, String elementRefClass) {
    this(propertyName, new QName(elementName), elementClass, minOccurs, maxOccurs, description, elementRefClass);
  }

  @Deprecated
  public XMLChildListDeclaration(String propertyName, QName qName, Class<T> elementClass, int minOccurs, int maxOccurs, String description, String elementRefClass, XSDElementRefInfo refInfo) {
    super(propertyName, description);
    // Rejects a prefixed local part such as "ns:item"; a namespace has to be set on the QName
    // instead.
    if(qName.getLocalPart().indexOf(':') >= 0) {
      throw new IllegalArgumentException("Element name '" + qName.getLocalPart() + "' must not contain a namespace prefix");
    }
    _qName = qName;
    _elementClass = elementClass;
    _minOccurs = minOccurs;
    _maxOccurs = maxOccurs;
    _elementRefClass = elementRefClass;
    _refInfo = refInfo;
  }

  /**
   * This constructor leaves _refInfo null, and both bounds are stored as given.
   */
  public XMLChildListDeclaration(String propertyName, QName qName, Class<T> elementClass, int minOccurs, int maxOccurs, String description, String elementRefClass) {
    super(propertyName, description);
    if(qName.getLocalPart().indexOf(':') >= 0) {
      throw new IllegalArgumentException("Element name '" + qName.getLocalPart() + "' must not contain a namespace prefix");
    }
    _qName = qName;
    _elementClass = elementClass;
    _minOccurs = minOccurs;
    _maxOccurs = maxOccurs;
    _elementRefClass = elementRefClass;
  }

  public QName getQName() {
    return _qName;
  }

  public String getElementName() {
    return XMLUtilities.qnameToString(_qName);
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

  public int getMinOccurs() {
    return _minOccurs;
  }

  public int getMaxOccurs() {
    return _maxOccurs;
  }

  public void validateSchema(SchemaValidationResults results, PLXMLNode node) {
    // Unlike the single-element declaration, the children are looked up by this declaration rather
    // than by element class.
    List list = node.getChildList(this);
    if(list.size() < _minOccurs) {
      results.addError(new XMLParseError(node, new DisplayKey("Java.XML.MustBeAtLeast"), _minOccurs, _qName));
    }
    // a max of -1 means unbounded
    if(_maxOccurs != -1 && list.size() > _maxOccurs) {
      results.addError(new XMLParseError(node, new DisplayKey("Java.XML.MustBeAtMost"), _maxOccurs, _qName));
    }
  }

  public void assertLegalOverride(XMLFieldDeclaration field, String declaringClassName) {
    // Always throws, whatever field is passed, so a child list may never be redeclared.
    throw new IllegalStateException("Child list delcarations can't be overridden");
  }

  public List<Class<? extends PLXMLNode>> getClasses() {
    List<Class<? extends PLXMLNode>> classes = new ArrayList<Class<? extends PLXMLNode>>();
    classes.add((Class<? extends PLXMLNode>) _elementClass);
    return classes;
  }
}
