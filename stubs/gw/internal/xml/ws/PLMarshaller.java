// Stand-in for the scripting-language runtime's gw.internal.xml.ws.PLMarshaller (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws;

import gw.internal.xml.IMarshaller;

/**
 * The platform's marshaller service, registered with {@link gw.internal.xml.config.XmlServices} by class name.
 */
public class PLMarshaller implements IMarshaller {

  public PLMarshaller() {
  }
}
