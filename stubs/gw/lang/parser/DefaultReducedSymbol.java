// Stand-in for the scripting-language runtime's base of symbols with a name and a value (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class DefaultReducedSymbol implements ISymbol
{
  private final String _name;
  private Object _value;

  public DefaultReducedSymbol( String name, Object value )
  {
    _name = name;
    _value = value;
  }

  public String getName()
  {
    return _name;
  }

  public IType getType()
  {
    return TypeSystem.getFromObject( getValue() );
  }

  public Object getValue()
  {
    return _value;
  }

  public void setValue( Object value )
  {
    _value = value;
  }

  public void setDynamicSymbolTable( ISymbolTable symTable )
  {
  }
}
