// Stand-in for the scripting-language runtime's gw.internal.xml.XmlElementState (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstance;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The state of an element: its name, its type, the type instance holding its content and the namespaces declared on
 * it. Views of one element (its generated class and the classes it is cast to) share one state.
 */
public class XmlElementState {

  private QName _qname;
  private final XmlElementTypeDataImpl _type;
  private XmlTypeInstance _typeInstance;
  private final List<XmlNamespace> _declaredNamespaces = new ArrayList<>();
  private boolean _nil;
  private String _comment;

  public XmlElementState(QName qname, XmlElementTypeDataImpl type, XmlTypeInstance typeInstance) {
    _qname = qname;
    _type = type;
    _typeInstance = typeInstance;
  }

  public QName getQName() {
    return _qname;
  }

  public void setQName(QName qname) {
    _qname = qname;
  }

  /** The element's generated type, or null for an element made by name. */
  public XmlElementTypeDataImpl getType() {
    return _type;
  }

  public XmlTypeInstance getTypeInstance() {
    return _typeInstance;
  }

  public void setTypeInstance(XmlTypeInstance typeInstance) {
    _typeInstance = typeInstance;
  }

  public List<XmlNamespace> getDeclaredNamespaces() {
    return _declaredNamespaces;
  }

  public boolean isNil() {
    return _nil;
  }

  public void setNil(boolean nil) {
    _nil = nil;
  }

  public String getComment() {
    return _comment;
  }

  public void setComment(String comment) {
    _comment = comment;
  }
}
