// Stand-in for the scripting-language runtime's gw.internal.xml.ws.server.marshal.MarshalInfoFactory (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.ws.server.marshal;

import gw.internal.xml.ws.server.WsiServiceInfo;
import gw.lang.reflect.IType;

/**
 * Makes the marshal info of a type that needs a marshalling of its own (see {@link XmlMarshaller#addCustomMarshallerFactory}).
 */
public interface MarshalInfoFactory {

  MarshalInfo createMarshalInfoForType(IType type, boolean component, WsiServiceInfo serviceInfo);
}
