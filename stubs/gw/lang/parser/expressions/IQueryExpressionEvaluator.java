// Stand-in for the scripting-language runtime's evaluator of query expressions (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.expressions;

public interface IQueryExpressionEvaluator
{
}
