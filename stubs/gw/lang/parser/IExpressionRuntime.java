// Stand-in for the scripting-language runtime's runtime attached to a parsed expression (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

public interface IExpressionRuntime
{
  Object evaluate();
}
