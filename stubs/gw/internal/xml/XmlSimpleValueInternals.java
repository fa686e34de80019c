// Stand-in for the scripting-language runtime's gw.internal.xml.XmlSimpleValueInternals (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml;

import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;

/**
 * Simple value factories the runtime keeps for its own use.
 */
public class XmlSimpleValueInternals {

  /** Strings, read and written as their text. */
  public static final XmlSimpleValueFactory ENCODED_STRING_INSTANCE = XmlSchemaTypeToJavaTypeMappings.STRING;

  private XmlSimpleValueInternals() {
  }
}
