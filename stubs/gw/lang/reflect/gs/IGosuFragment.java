// Stand-in for the scripting-language runtime's IGosuFragment interface (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.gs;

public interface IGosuFragment
{
  gw.lang.parser.IExpression getExpression();

  Object evaluate( IExternalSymbolMap externalSymbols );
}
