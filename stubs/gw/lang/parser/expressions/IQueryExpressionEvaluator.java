// Stand-in for the scripting-language runtime's evaluator of query expressions (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.expressions;

public interface IQueryExpressionEvaluator
{
  void addConditionalOrExpression( IWhereClauseConditionalOrExpression expression );

  void addConditionalAndExpression( IWhereClauseConditionalAndExpression expression );

  void addEqualityExpression( IWhereClauseEqualityExpression expression );

  void addRelationalExpression( IWhereClauseRelationalExpression expression );

  void addParenthesizedExpression( IWhereClauseParenthesizedExpression expression );

  void addUnaryExpression( IWhereClauseUnaryExpression expression );

  void addExistsExpression( IWhereClauseExistsExpression expression );

  void addQueryPathExpression( IQueryPathExpression expression );
}
