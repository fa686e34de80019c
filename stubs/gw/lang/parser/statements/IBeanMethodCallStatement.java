// Stand-in for the scripting-language runtime's parsed method call statement (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.statements;

import gw.lang.parser.IStatement;
import gw.lang.parser.expressions.IBeanMethodCallExpression;

public interface IBeanMethodCallStatement extends IStatement
{
  IBeanMethodCallExpression getBeanMethodCall();
}
