// Stand-in for the scripting-language runtime's part of a query expression that adds itself to the query (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.expressions;

public interface IQueryPartAssembler
{
  void assembleQueryPart( IQueryExpressionEvaluator evaluator );
}
