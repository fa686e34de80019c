// Stand-in for the scripting-language runtime's gw.xml.ws.WsiExportableUtil (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.ws;

import gw.internal.xml.ws.server.marshal.XmlMarshaller;
import gw.lang.reflect.IType;
import gw.xml.XmlElement;

/**
 * Reads values of web-service-exportable types from the XML elements they were written to.
 */
public class WsiExportableUtil {

  private WsiExportableUtil() {
  }

  /** The value of the type the element holds, read the way a web service reads an argument; null for a nil element. */
  public static Object unmarshal(XmlElement element, IType type) {
    if (element == null || element.is$Nil()) {
      return null;
    }
    return XmlMarshaller.getMarshalInfo(type, false, null).unmarshal(element);
  }
}
