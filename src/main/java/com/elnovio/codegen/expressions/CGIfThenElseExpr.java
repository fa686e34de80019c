/*
 * If statement built from a condition and two blocks that the caller fills through then() and
 * _else(). The then block is always printed, even when empty; the else block is appended only when
 * it has statements.
 */
package com.elnovio.codegen.expressions;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.api.CGExpr;
import com.elnovio.codegen.api.CGStatement;

/**
 * {@code if (condition) { then } else { otherwise }}; the else part is left out when empty.
 */
public class CGIfThenElseExpr implements CGStatement {
  private final CGExpr _condition;
  private final CGBlock _then = new CGBlock();
  private final CGBlock _else = new CGBlock();

  public CGIfThenElseExpr(CGExpr condition) {
    _condition = condition;
  }

  public CGBlock then() {
    return _then;
  }

  public CGBlock _else() {
    return _else;
  }

  @Override
  public void writeStatement(CGOutput out) {
    out.print("if (");
    _condition.write(out);
    out.print(") ");
    _then.write(out);
    if (!_else.isEmpty()) {
      out.print(" else ");
      _else.write(out);
    }
    // Neither block ends its line, so the statement ends it here.
    out.println();
  }
}
