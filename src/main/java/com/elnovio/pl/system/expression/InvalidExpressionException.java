package com.elnovio.pl.system.expression;

/**
 * <p>Thrown when an expression cannot be compiled, e.g. because it does not parse against the given
 * symbols. The message names the expression and carries the parser's message.</p>
 */
public class InvalidExpressionException extends RuntimeException {
  private final GosuExpression _expression;

  /**
   * @param expression the expression that failed
   * @param cause the parse failure
   */
  public InvalidExpressionException( GosuExpression expression, Throwable cause ) {
    super( "Invalid expression \"" + expression.getExpressionString() + "\": " + cause.getMessage(), cause );
    _expression = expression;
  }

  /**
   * @return the expression that failed
   */
  public GosuExpression getExpression() {
    return _expression;
  }
}
