// Stand-in for the scripting-language runtime's initialization hooks that add nothing (not in the repo, no registry serves it): only the members this code calls.
package gw.config;

public class DefaultGosuInitializationHooks implements IGosuInitializationHooks
{
  public void beforeTypeLoaderCreation( Class typeLoaderClass )
  {
  }

  public void afterTypeLoaderCreation()
  {
  }
}
