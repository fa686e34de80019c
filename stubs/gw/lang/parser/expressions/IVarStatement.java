// Stand-in for the scripting-language runtime's parsed variable declaration (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.expressions;

import gw.lang.parser.ISymbol;
import gw.lang.parser.IStatement;
import gw.lang.reflect.IType;

public interface IVarStatement extends IStatement
{
  void setSymbol( ISymbol symbol );

  IType getType();

  String getIdentifierName();
}
