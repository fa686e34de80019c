// Stand-in for the scripting-language runtime's gw.internal.xml.ws.server.marshal.MarshalInfo (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws.server.marshal;

import gw.lang.reflect.IType;
import gw.xml.XmlElement;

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
}
