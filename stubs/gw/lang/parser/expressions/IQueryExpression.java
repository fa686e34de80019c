// Stand-in for the scripting-language runtime's parsed query expression (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;
import gw.lang.parser.IManagedContext;
import gw.lang.reflect.IType;

public interface IQueryExpression extends IExpression
{
  IType getEntityType();

  IQueryPathExpression getInExpression();

  boolean isDistinct();

  void buildPrimaryQuery( IQueryExpressionEvaluator evaluator );

  IManagedContext getManagedContext();
}
