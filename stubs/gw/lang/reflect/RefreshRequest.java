// Stand-in for the scripting-language runtime's request to refresh types (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public class RefreshRequest
{
  public final String[] types;
  public final RefreshKind kind;

  public RefreshRequest( String[] types, RefreshKind kind )
  {
    this.types = types;
    this.kind = kind;
  }
}
