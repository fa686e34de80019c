package com.elnovio.tools.dictionary.security.model;

/**
 * Piece of a permission expression, with the expression text it stands for.
 */
public class PermissionExpressionPart {
  private String _expression;

  public String getExpression() {
    return _expression;
  }

  public void setExpression(final String expression) {
    _expression = expression;
  }
}
