/*
 * Builds a GosuExpression from source text, giving the validators one place to create expressions.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.expression.GosuExpression;

public class GosuExpressionFactory {
  public GosuExpressionFactory() {
  }
  
  public GosuExpression createGosuExpression(String expression) {
    return new GosuExpression(expression);
  }
}
