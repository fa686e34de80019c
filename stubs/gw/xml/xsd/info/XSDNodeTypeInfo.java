// Stand-in for the scripting-language runtime's gw.xml.xsd.info.XSDNodeTypeInfo (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.info;

import javax.xml.namespace.QName;

/**
 * A schema type: its name and its value.
 */
public class XSDNodeTypeInfo {

  private final QName _name;
  private final XSDNodeValueInfo _valueInfo;

  public XSDNodeTypeInfo(QName name, XSDNodeValueInfo valueInfo) {
    _name = name;
    _valueInfo = valueInfo;
  }

  public QName getName() {
    return _name;
  }

  public XSDNodeValueInfo getValueInfo() {
    return _valueInfo;
  }
}
