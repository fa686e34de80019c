// Stand-in for the scripting-language runtime's gw.internal.xml.XmlSchemaAccessImpl (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.internal.xml.module.RuntimeModule;
import gw.xml.XmlException;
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

  /** The schema of the package, found through the module that registers the package's schema file. */
  public XmlSchemaIndex getSchemaIndex() {
    XmlSchemaResource resource = RuntimeModule.findRuntimeResource(_moduleName, _packageName);
    if (resource == null) {
      throw new XmlException("No schema registered for package " + _packageName + " in module " + _moduleName);
    }
    return new XmlSchemaIndex(_packageName, resource);
  }

  /** The schema of the package, read as an {@code xs:schema} element. */
  @SuppressWarnings("unchecked")
  public T getSchema() {
    return (T) getSchemaIndex().getSchema();
  }

  @Override
  public String toString() {
    return _moduleName + ":" + _packageName;
  }
}
