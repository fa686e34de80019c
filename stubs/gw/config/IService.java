// Stand-in for the scripting-language runtime's service of the registry (not in the repo, no registry serves it): only the members this code calls.
package gw.config;

public interface IService
{
  boolean isInited();

  void init();
}
