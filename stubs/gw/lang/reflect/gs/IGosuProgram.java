// Stand-in for the scripting-language runtime's program compiled from script source (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

import gw.lang.parser.IExpression;
import gw.lang.parser.statements.IClassStatement;

public interface IGosuProgram extends IGosuClass
{
  IExpression getExpression();

  /** The class the program is compiled into, as parsed. */
  IClassStatement getClassStatement();

  Object evaluate( IExternalSymbolMap externalSymbols );
}
