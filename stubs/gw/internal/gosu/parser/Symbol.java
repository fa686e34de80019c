// Stand-in for the scripting-language runtime's named, typed value of a symbol table (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;

public class Symbol implements ISymbol
{
  private final String _name;
  private IType _type;
  private Object _value;

  public Symbol( CharSequence name, IType type, Object value )
  {
    _name = name.toString();
    _type = type;
    _value = value;
  }

  public String getName()
  {
    return _name;
  }

  public IType getType()
  {
    return _type;
  }

  public void setType( IType type )
  {
    _type = type;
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

  @Override
  public String toString()
  {
    return _name + " : " + (_type == null ? "?" : _type.getName());
  }
}
