// Stand-in for the scripting-language runtime's gw.internal.xml.ws.server.marshal.MarshalInfo (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws.server.marshal;

import gw.lang.reflect.IType;
import gw.xml.XmlElement;

import javax.xml.namespace.QName;

/**
 * How values of one type travel in a web service message: read from an element's content and written into one.
 */
public abstract class MarshalInfo {

  private final IType _type;
  private final boolean _component;

  protected MarshalInfo(IType type, boolean component) {
    _type = type;
    _component = component;
  }

  public IType getType() {
    return _type;
  }

  /** True when the values are the components of an array. */
  public boolean isComponent() {
    return _component;
  }

  /** The value the element holds (the element is not nil). */
  public abstract Object unmarshal(XmlElement element);

  /** Writes the value (not null) as the content of the element. */
  public abstract void marshal(XmlElement element, Object value);

  /**
   * Declares in the service's schema how the values are written: gives the element declaration its type (a {@code type}
   * attribute, or a type of its own as its child), adding the named types it refers to to the schema.
   */
  public abstract void declareType(XmlElement declaration, XmlElement schema);

  /** An element of XML Schema ({@code xs:localName}) with the attributes given as names and values. */
  public static XmlElement xsd(String localName, String... attributes) {
    XmlElement element = new XmlElement(new QName("http://www.w3.org/2001/XMLSchema", localName, "xs"));
    for (int i = 0; i + 1 < attributes.length; i += 2) {
      element.setAttributeValue(attributes[i], attributes[i + 1]);
    }
    return element;
  }
}
