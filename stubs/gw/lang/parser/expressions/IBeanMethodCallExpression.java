// Stand-in for the scripting-language runtime's parsed method call (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;
import gw.lang.reflect.IFunctionType;
import gw.lang.reflect.IMethodInfo;

public interface IBeanMethodCallExpression extends IMemberAccessExpression
{
  IExpression[] getArgs();

  IFunctionType getFunctionType();

  /**
   * The method the call resolves to.
   */
  IMethodInfo getMethodDescriptor();
}
