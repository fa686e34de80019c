package com.elnovio.codegen.expressions;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.api.CGExpr;
import com.elnovio.codegen.api.CGStatement;

/**
 * A statement made of a keyword and an optional expression: {@code return x}, {@code throw x}.
 */
public class CGSimpleStatement implements CGStatement {
  private final String _keyword;
  private final CGExpr _expr;

  public CGSimpleStatement(String keyword, CGExpr expr) {
    _keyword = keyword;
    _expr = expr;
  }

  @Override
  public void writeStatement(CGOutput out) {
    out.print(_keyword);
    if (_expr != null) {
      out.print(" ");
      _expr.write(out);
    }
    out.endStatement();
  }
}
