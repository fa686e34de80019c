// Stand-in for the scripting-language runtime's mode the runtime runs in (not in the repo, no registry serves it): only the members this code calls.
package gw.config;

public class ExecutionMode
{
  private static volatile boolean _ide;

  public static boolean isIDE()
  {
    return _ide;
  }

  public static void setIsIDE( boolean ide )
  {
    _ide = ide;
  }
}
