// Stand-in for the scripting-language runtime's gw.internal.xml.codegen.CodegenRuntimeSupport (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.codegen;

import gw.internal.xml.XmlSchemaAccessImpl;
import gw.xml.XmlSchemaAccess;

/**
 * What generated XML types call at run time.
 */
public class CodegenRuntimeSupport {

  private CodegenRuntimeSupport() {
  }

  public static <T> XmlSchemaAccess<T> getLazyXmlSchemaAccess(String moduleName, String packageName) {
    return new XmlSchemaAccessImpl<>(moduleName, packageName);
  }
}
