// Stand-in for the scripting-language runtime's gw.internal.xml.CodeGenUtil (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.internal.xml.codegen.CodegenRuntimeSupport;
import gw.xml.XmlSchemaAccess;

/**
 * Shared schema access of the {@code pl} module, for generated types that name no package of their own; each type
 * is still found by its class name.
 */
public class CodeGenUtil {

  @SuppressWarnings("unchecked")
  public static final XmlSchemaAccess<Object> SchemaAccess = CodegenRuntimeSupport.getLazyXmlSchemaAccess("pl", "");

  private CodeGenUtil() {
  }
}
