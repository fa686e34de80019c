// Stand-in for the scripting-language runtime's gw.internal.xml.xsd.typeprovider.XmlSchemaTypeToGosuTypeMappings (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.xsd.typeprovider;

import gw.internal.xml.XmlSchemaTypeToJavaTypeMappings;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.lang.reflect.IType;
import gw.xml.TypeRef;
import gw.xml.util.Pair;

import javax.xml.namespace.QName;

/**
 * The schema type and simple value factory for a type of the scripting language, by its name.
 */
public class XmlSchemaTypeToGosuTypeMappings {

  private XmlSchemaTypeToGosuTypeMappings() {
  }

  /** The schema type and factory of the type, or null when no schema type holds its values. */
  public static Pair<QName, XmlSimpleValueFactory> gosuToSchema(IType type) {
    return XmlSchemaTypeToJavaTypeMappings.javaToSchemaIfValid(TypeRef.getByName(type.getName()));
  }
}
