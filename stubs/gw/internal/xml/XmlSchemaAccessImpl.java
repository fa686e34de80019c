// Stand-in for the scripting-language runtime's gw.internal.xml.XmlSchemaAccessImpl (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.xml.XmlSchemaAccess;

/**
 * The schema access of one package of generated types.
 */
public class XmlSchemaAccessImpl<T> extends XmlSchemaAccess<T> {

  private final String _moduleName;
  private final String _packageName;

  public XmlSchemaAccessImpl(String moduleName, String packageName) {
    _moduleName = moduleName;
    _packageName = packageName;
  }

  @Override
  public String getModuleName() {
    return _moduleName;
  }

  @Override
  public String getPackageName() {
    return _packageName;
  }

  @Override
  public String toString() {
    return _moduleName + ":" + _packageName;
  }
}
