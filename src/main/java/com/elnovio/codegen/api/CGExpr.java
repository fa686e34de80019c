package com.elnovio.codegen.api;

import com.elnovio.codegen.CGOutput;

/**
 * An expression of generated code. Standing in a block, it is an expression statement.
 */
public interface CGExpr extends CGStatement {
  void write(CGOutput out);

  @Override
  default void writeStatement(CGOutput out) {
    write(out);
    out.endStatement();
  }
}
