// Stand-in for the scripting-language runtime's external symbols read from a symbol table (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.reflect.gs.IExternalSymbolMap;

public class ExternalSymbolMapSymbolTableWrapper implements IExternalSymbolMap
{
  private final ISymbolTable _table;

  public ExternalSymbolMapSymbolTableWrapper( ISymbolTable table )
  {
    _table = table;
  }

  public Object getValue( String name )
  {
    ISymbol symbol = _table.getSymbol( name );
    if( symbol == null )
    {
      throw new IllegalArgumentException( "No symbol " + name );
    }
    return symbol.getValue();
  }
}
