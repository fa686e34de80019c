// Stand-in for the scripting-language runtime's hooks around the creation of the type loaders (not in the repo, no registry serves it): only the members this code calls.
package gw.config;

public interface IGosuInitializationHooks
{
  void beforeTypeLoaderCreation( Class typeLoaderClass );

  void afterTypeLoaderCreation();
}
