// Stand-in for the scripting-language runtime's object that drops its cached state on request (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public interface IUnloadable
{
  void unload();
}
