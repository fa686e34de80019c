package com.elnovio.pl.htmltemplate.impl;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * A template expression that returns the value of another expression that depends on a condition. If the condition
 * evaluates to
 * <p>
 * <ul>
 *   <li>{@code true}, this expression returns the value of the 'if true' expression</li>
 *   <li>{@code false}, this expression returns the value of the 'if false' expression if it is present, and returns
 *       {@code null} if there is no 'if false' expression</li>
 * </ul>
 */
class TernaryTemplateExpression extends TemplateExpressionBase {
  private final TemplateExpression _condition;
  private final TemplateExpression _ifTrue;
  private final TemplateExpression _ifFalse;

  TernaryTemplateExpression(TemplateExpression condition, TemplateExpression ifTrue, TemplateExpression ifFalse, int index) {
    super(index);
    _condition = condition;
    _ifTrue = ifTrue;
    _ifFalse = ifFalse;
  }

  @Override
  public Object evaluate(HtmlTemplateRenderContext context) {
    // Only the selected branch is evaluated, so side effects or failures in the other branch never
    // occur.
    boolean condition = context.evaluateExpressionAsBoolean(_condition);
    if (condition) {
      return context.evaluateExpression(_ifTrue);
    } else {
      return _ifFalse != null ? context.evaluateExpression(_ifFalse) : null;
    }
  }

  @Override
  public boolean containsMatch(Predicate<TemplateExpression> predicate) {
    // The 'if false' branch is optional and must be null-checked before recursing.
    return super.containsMatch(predicate)
            || _condition.containsMatch(predicate)
            || _ifTrue.containsMatch(predicate)
            || (_ifFalse != null && _ifFalse.containsMatch(predicate));
  }

  @Override
  public int estimatedOutputSize() {
    // Either branch may be rendered, so the larger estimate is used. For example, branches of 32
    // and 10 give 32. Without a false branch the result is null, so the true branch alone decides.
    int estimate = _ifTrue.estimatedOutputSize();
    return _ifFalse != null ? Math.max(estimate, _ifFalse.estimatedOutputSize()) : estimate;
  }

  @Override
  public int hashCode() {
    // The index is left out of both hashCode and equals, so identical expressions at different
    // positions compare equal.
    return Objects.hash(_condition, _ifTrue, _ifFalse);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o == null || getClass() != o.getClass()) {
      return false;
    } else {
      TernaryTemplateExpression expression = (TernaryTemplateExpression) o;
      return _condition.equals(expression._condition)
              && _ifTrue.equals(expression._ifTrue)
              && Objects.equals(_ifFalse, expression._ifFalse);
    }
  }

  @Override
  public String toString() {
    return _condition + " ? " + _ifTrue + (_ifFalse != null ? " : " + _ifFalse : "");
  }
}
