/*
 * Infix expression that writes the left operand, the operator and the right operand, with one
 * space on either side of the operator.
 */
package com.elnovio.codegen.expressions;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.api.CGExpr;

/**
 * {@code left op right}, e.g. {@code new CGBinaryExpr(a, b, "==")}.
 */
public class CGBinaryExpr implements CGExpr {
  private final CGExpr _left;
  private final CGExpr _right;
  private final String _operator;

  public CGBinaryExpr(CGExpr left, CGExpr right, String operator) {
    _left = left;
    _right = right;
    _operator = operator;
  }

  @Override
  public void write(CGOutput out) {
    // No parentheses are added, so nested expressions must supply their own: a + b used as the
    // left operand of "*" with c prints "a + b * c".
    _left.write(out);
    out.print(" " + _operator + " ");
    _right.write(out);
  }
}
