package com.elnovio.pl.htmltemplate.impl;

/**
 * An interface implemented by classes that can provide expression values
 * as an array indexed by an expression's index.
 */
interface ExpressionValueProvider {
  /**
   * Obtains the initial expression values.
   * @return An array of all expression values, indexed by the expressions'
   * {@link TemplateExpression#index()} values.
   */
  Object[] initialExpressionValues();
}
