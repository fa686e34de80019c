/*
 * Receiver through which a mapper binds an implementation object to an extension interface type.
 */
package gw.api.extension;

import gw.lang.reflect.IType;

public interface ExtensionInterfacesConfig {
  void setImplementation(IType extensionInterface, Object implementation);
}
