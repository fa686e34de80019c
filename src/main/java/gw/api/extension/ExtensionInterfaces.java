/*
 * Static entry point that returns the implementation object bound to an extension interface type,
 * delegating the lookup to the platform's extension interfaces manager.
 */
package gw.api.extension;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.lang.reflect.IType;

import java.util.Objects;

public final class ExtensionInterfaces {

  private ExtensionInterfaces() {}

  public static Object getImplementation(IType extensionInterface) {
    Objects.requireNonNull(extensionInterface);
    return PLDependencies.getExtensionInterfacesManager().getImplementation(extensionInterface);
  }
}
