// Stand-in for the scripting-language runtime's Identifier class (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser.expressions;

import gw.lang.parser.ISymbol;

public class Identifier
{
  private ISymbol _symbol;

  public Identifier()
  {
  }

  public Identifier( ISymbol symbol )
  {
    _symbol = symbol;
  }

  /**
   * The symbol this identifier names.
   */
  public ISymbol getSymbol()
  {
    return _symbol;
  }
}
