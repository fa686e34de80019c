// Stand-in for the scripting-language runtime's parsed "and" of a where clause (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;

public interface IWhereClauseConditionalAndExpression extends IExpression
{
  IExpression getLHS();

  IExpression getRHS();
}
