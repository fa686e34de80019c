// Stand-in for the scripting-language runtime's symbol table (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import java.util.Map;

public interface ISymbolTable
{
  ISymbol getSymbol( CharSequence name );

  void putSymbol( ISymbol symbol );

  ISymbol removeSymbol( CharSequence name );

  Map getSymbols();

  IScope pushScope();

  IScope pushScope( IScope scope );

  IScope popScope();

  ISymbol getThisSymbolFromStackOrMap();
}
