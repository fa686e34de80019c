// Stand-in for the scripting-language runtime's switch of the type-info usage index (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.tidb;

public class TypeInfoDatabaseInit
{
  private static volatile boolean _initialized;

  public static boolean isInitialized()
  {
    return _initialized;
  }
}
