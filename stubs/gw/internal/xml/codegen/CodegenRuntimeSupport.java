// Stand-in for the scripting-language runtime's gw.internal.xml.codegen.CodegenRuntimeSupport (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.codegen;

import gw.internal.xml.XmlSchemaAccessImpl;
import gw.internal.xml.XmlSchemaResource;
import gw.xml.XmlSchemaAccess;

/**
 * What generated XML types call at run time.
 */
public class CodegenRuntimeSupport {

  private CodegenRuntimeSupport() {
  }

  /** The schema access of a generated package (raw, as generated code assigns it to the schema type it names). */
  @SuppressWarnings("rawtypes")
  public static XmlSchemaAccess getLazyXmlSchemaAccess(String moduleName, String packageName) {
    return new XmlSchemaAccessImpl<>(moduleName, packageName);
  }

  /** The schema file at the class-path location, read through the class's loader when first needed. */
  public static XmlSchemaResource loadSchema(Class<?> moduleClass, String path) {
    return new XmlSchemaResource(moduleClass.getClassLoader(), path);
  }
}
