// Stand-in for the scripting-language runtime's gw.xml.xsd.info.XSDNodeValueInfo (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.info;

import gw.xml.xsd.typewrapper.XSDTypeWrapper;

/**
 * The value of a schema type: how its values are stored as text.
 */
public class XSDNodeValueInfo {

  private final XSDTypeWrapper _typeWrapper;

  public XSDNodeValueInfo(XSDTypeWrapper typeWrapper) {
    _typeWrapper = typeWrapper;
  }

  public XSDTypeWrapper getTypeWrapper() {
    return _typeWrapper;
  }
}
