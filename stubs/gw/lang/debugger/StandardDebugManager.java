// Stand-in for the scripting-language runtime's debug manager that does not stop execution (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.debugger;

public class StandardDebugManager implements IDebugManager
{
  private static final StandardDebugManager INSTANCE = new StandardDebugManager();

  public static StandardDebugManager instance()
  {
    return INSTANCE;
  }
}
