// Stand-in for the scripting-language runtime's GosuMethodInfo class (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.parser.IDynamicFunctionSymbol;

public class GosuMethodInfo
{
  private final IDynamicFunctionSymbol _dfs;

  public GosuMethodInfo( IDynamicFunctionSymbol dfs )
  {
    _dfs = dfs;
  }

  /**
   * The declared function this method info describes.
   */
  public IDynamicFunctionSymbol getDfs()
  {
    return _dfs;
  }
}
