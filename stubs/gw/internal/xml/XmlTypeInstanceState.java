// Stand-in for the scripting-language runtime's gw.internal.xml.XmlTypeInstanceState (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.xml.XmlElement;
import gw.xml.XmlSimpleValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The content of a type instance: its attributes, child elements and simple content. Several views of one instance
 * (its generated class and the classes it is cast to) share one state.
 */
public class XmlTypeInstanceState {

  private XmlTypeInstanceTypeDataImpl _type;
  private final Map<QName, XmlSimpleValue> _attributes = new LinkedHashMap<>();
  private final List<XmlElement> _children = new ArrayList<>();
  private XmlSimpleValue _simpleValue;

  public XmlTypeInstanceState(XmlTypeInstanceTypeDataImpl type) {
    _type = type;
  }

  public XmlTypeInstanceTypeDataImpl getType() {
    return _type;
  }

  public void setType(XmlTypeInstanceTypeDataImpl type) {
    _type = type;
  }

  /** Attributes by name, in the order they were set. */
  public Map<QName, XmlSimpleValue> getAttributes() {
    return _attributes;
  }

  /** Child elements, in document order; the list is live. */
  public List<XmlElement> getChildren() {
    return _children;
  }

  public XmlSimpleValue getSimpleValue() {
    return _simpleValue;
  }

  public void setSimpleValue(XmlSimpleValue simpleValue) {
    _simpleValue = simpleValue;
  }
}
