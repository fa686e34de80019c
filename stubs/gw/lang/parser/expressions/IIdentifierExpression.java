// Stand-in for the scripting-language runtime's parsed identifier (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;
import gw.lang.parser.ISymbol;

public interface IIdentifierExpression extends IExpression
{
  ISymbol getSymbol();
}
