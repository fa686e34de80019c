// Stand-in for the scripting-language runtime's parsed member access (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;
import gw.lang.parser.IExpressionRuntime;
import gw.lang.reflect.IType;

public interface IMemberAccessExpression extends IExpression
{
  IExpression getRootExpression();

  IType getRootType();

  String getMemberName();

  IExpressionRuntime getExpressionRuntime();

  void setExpressionRuntime( IExpressionRuntime expressionRuntime );
}
