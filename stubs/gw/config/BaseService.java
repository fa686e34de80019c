// Stand-in for the scripting-language runtime's base of the registry's services (not in the repo, no registry serves it): only the members this code calls.
package gw.config;

public abstract class BaseService implements IService
{
  private boolean _inited;

  public boolean isInited()
  {
    return _inited;
  }

  public void init()
  {
    doInit();
    _inited = true;
  }

  protected void doInit()
  {
  }
}
