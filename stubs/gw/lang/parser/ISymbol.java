// Stand-in for the scripting-language runtime's symbol of a symbol table (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.reflect.IType;

public interface ISymbol
{
  String getName();

  default String getDisplayName()
  {
    return getName();
  }

  default CaseInsensitiveCharSequence getCaseInsensitiveName()
  {
    return CaseInsensitiveCharSequence.get( getName() );
  }

  IType getType();

  Object getValue();

  default void setValue( Object value )
  {
    throw new UnsupportedOperationException( "Symbol " + getName() + " is read-only" );
  }

  void setDynamicSymbolTable( ISymbolTable symTable );
}
