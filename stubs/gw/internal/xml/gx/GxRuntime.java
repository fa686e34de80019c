// Stand-in for the scripting-language runtime's gw.internal.xml.gx.GxRuntime (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.gx;

import gw.internal.xml.XmlSchemaTypeToJavaTypeMappings;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.xml.TypeRef;
import gw.xml.XmlException;
import gw.xml.util.Pair;

import javax.xml.namespace.QName;

/**
 * What the XML models of the gx type loader use at run time.
 */
public class GxRuntime {

  private GxRuntime() {
  }

  /** The XML Schema type that values of the named type are written as; throws when no schema type holds them. */
  public static QName resolveXmlType(String typeName) {
    Pair<QName, XmlSimpleValueFactory> mapping = XmlSchemaTypeToJavaTypeMappings.javaToSchemaIfValid(TypeRef.getByName(typeName));
    if (mapping == null) {
      throw new XmlException("No XML type for " + typeName);
    }
    return mapping.getFirst();
  }
}
