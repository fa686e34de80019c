/*
 * Adapts a PCF location into a SymbolProvider. The constructor resolves the location's widget
 * once, and each lookup finds a variable by case-insensitive name and wraps it in a symbol.
 */
package gw.document;

import gw.lang.reflect.IType;

public class LocationSymbolProvider implements SymbolProvider
{
  private com.elnovio.pl.web.navigation.Location _location;

  public LocationSymbolProvider( pcf.api.Location location )
  {
    _location = com.elnovio.pl.web.config.PCFTypeUtil.getLocationWidget( location );
  }

  public Symbol getSymbol( String symbolName )
  {
    final com.elnovio.pl.web.symbol.VariableElement variable = _location.getVariableByCaseInsensitiveName( symbolName );
    // Null means no variable matched; a new wrapper is built on every lookup.
    return variable == null ? null : new VariableElementSymbol( variable );
  }

  private static class VariableElementSymbol implements Symbol
  {
    private com.elnovio.pl.web.symbol.VariableElement _variable;

    public VariableElementSymbol( com.elnovio.pl.web.symbol.VariableElement variable )
    {
      _variable = variable;
    }

    public IType getType()
    {
      return _variable.getType();
    }

    /**
     * Read live from the variable on each call, so later changes to the variable are visible.
     */
    public Object getValue()
    {
      return _variable.getValue();
    }
  }
}
