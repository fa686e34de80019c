package gw.api.extension;

/**
 * The application's bindings of extension interfaces. ExtensionInterfaces declares none yet, so there is
 * nothing to bind: a binding of any interface would be refused as unexpected.
 */
public class ABExtensionInterfacesMapper implements ExtensionInterfacesMapper {
  @Override
  public void bindImplementations(ExtensionInterfacesConfig config) {
  }
}
