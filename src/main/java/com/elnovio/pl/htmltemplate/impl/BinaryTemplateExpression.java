/*
 * Evaluates `&&` and `||` with short-circuiting and returns one of the operand values rather than
 * a boolean. An operand counts as false only when it is null or `Boolean.FALSE`; any other value,
 * including 0 or "", counts as true. Example: "x" && "y" gives "y", null || "z" gives "z", and "x"
 * || anything gives "x" without evaluating the right side.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * Template expression for binary operations: {@link Operation#AND}, {@link Operation#OR}.
 */
class BinaryTemplateExpression extends TemplateExpressionBase
{
  static enum Operation
  {
    AND("&&")
    {
      @Override
      Object evaluate(HtmlTemplateRenderContext context, TemplateExpression left, TemplateExpression right)
      {
        var leftValue = context.evaluateExpression(left);
        // Returns the falsy left value itself (null or FALSE), and the right side is not
        // evaluated.
        return leftValue == null || Boolean.FALSE.equals(leftValue) ? leftValue : context.evaluateExpression(right);
      }
    },
    OR("||")
    {
      @Override
      Object evaluate(HtmlTemplateRenderContext context, TemplateExpression left, TemplateExpression right)
      {
        var leftValue = context.evaluateExpression(left);
        // Returns the right value even when it is also falsy, so null || false gives false.
        return leftValue == null || Boolean.FALSE.equals(leftValue) ? context.evaluateExpression(right) : leftValue;
      }
    };

    /**
     * The operator symbol, used by `toString` to print the expression.
     */
    private final String _asString;

    Operation(String asString)
    {
      _asString = asString;
    }

    abstract Object evaluate(HtmlTemplateRenderContext context, TemplateExpression left, TemplateExpression right);

    @Override
    public String toString()
    {
      return _asString;
    }
  }

  private final Operation _operation;
  private final TemplateExpression _left;
  private final TemplateExpression _right;

  BinaryTemplateExpression(Operation operation, TemplateExpression left, TemplateExpression right, int index)
  {
    super(index);
    _operation = operation;
    _left = left;
    _right = right;
  }

  @Override
  public Object evaluate(HtmlTemplateRenderContext context)
  {
    return _operation.evaluate(context, _left, _right);
  }

  @Override
  public boolean containsMatch(Predicate<TemplateExpression> predicate)
  {
    // The predicate is checked against this node and then against both operands recursively.
    return super.containsMatch(predicate) || _left.containsMatch(predicate) || _right.containsMatch(predicate);
  }

  @Override
  public int hashCode()
  {
    // The index is not part of equality or the hash, so two expressions that differ only by index
    // are equal.
    return Objects.hash(_operation, _left, _right);
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }
    var that = (BinaryTemplateExpression) o;
    return _operation == that._operation &&
           _left.equals(that._left) &&
           _right.equals(that._right);
  }

  @Override
  public String toString()
  {
    // No parentheses are added, so nested expressions print flat, for example "a && b || c".
    return _left + " " + _operation + " " + _right;
  }
}
