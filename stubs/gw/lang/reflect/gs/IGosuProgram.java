// Stand-in for the scripting-language runtime's program compiled from script source (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

import gw.lang.parser.IExpression;

public interface IGosuProgram extends IGosuClass
{
  IExpression getExpression();

  Object evaluate( IExternalSymbolMap externalSymbols );
}
