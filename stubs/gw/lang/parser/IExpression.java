// Stand-in for the scripting-language runtime's parsed expression (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.reflect.IType;

public interface IExpression extends IParsedElement
{
  IExpression[] EMPTY_ARRAY = new IExpression[0];

  IType getType();

  default IType getReturnType()
  {
    return getType();
  }

  Object evaluate();

  Object evaluate( gw.lang.reflect.gs.IExternalSymbolMap externalSymbols );
}
