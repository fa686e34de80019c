// Stand-in for the scripting-language runtime's place in a script where the debugger stopped (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.debugger;

public class DebugLocationContext
{
  private final String _title;

  public DebugLocationContext( String title )
  {
    _title = title;
  }

  public String getTitle()
  {
    return _title;
  }
}
