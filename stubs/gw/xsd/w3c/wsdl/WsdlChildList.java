// Stand-in for the scripting-language runtime's typed child lists of generated XML elements (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.wsdl;

import gw.xml.XmlElement;

import java.util.AbstractList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The children of one name of an element, as a live list: adding appends a child to the element.
 */
public class WsdlChildList<T extends XmlElement> extends AbstractList<T> {

  private final XmlElement _parent;
  private final QName _name;
  private final Class<T> _type;

  public WsdlChildList(XmlElement parent, QName name, Class<T> type) {
    _parent = parent;
    _name = name;
    _type = type;
  }

  private List<XmlElement> current() {
    return _parent.get$Children(_name);
  }

  @Override
  public T get(int index) {
    return _type.cast(current().get(index));
  }

  @Override
  public int size() {
    return current().size();
  }

  @Override
  public boolean add(T child) {
    _parent.addChild(child);
    return true;
  }

  @Override
  public T remove(int index) {
    T child = get(index);
    _parent.removeChild(child);
    return child;
  }
}
