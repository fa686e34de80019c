package gw.api.extension;

/**
 * The platform's bindings of extension interfaces. ExtensionInterfaces declares none yet, so there is
 * nothing to bind: a binding of any interface would be refused as unexpected.
 */
public class PLExtensionInterfacesMapper implements ExtensionInterfacesMapper {
  @Override
  public void bindImplementations(ExtensionInterfacesConfig config) {
  }
}
