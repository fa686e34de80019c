/*
 * Callback that registers implementations by calling setImplementation on the supplied config.
 */
package gw.api.extension;

public interface ExtensionInterfacesMapper {
  void bindImplementations(ExtensionInterfacesConfig config);
}
