package com.elnovio.codegen.expressions;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.api.CGExpr;
import com.elnovio.codegen.api.CGStatement;
import com.elnovio.codegen.declarations.CGParameter;

/**
 * A local variable: {@code Type name = init} in Java, {@code var name : Type = init} in Gosu.
 */
public class CGVarStatement implements CGStatement {
  private final CGParameter _variable;
  private final CGExpr _initializer;

  public CGVarStatement(CGParameter variable, CGExpr initializer) {
    _variable = variable;
    _initializer = initializer;
  }

  @Override
  public void writeStatement(CGOutput out) {
    if (out.isGosu()) {
      out.print("var ");
    }
    _variable.writeDeclaration(out);
    if (_initializer != null) {
      out.print(" = ");
      _initializer.write(out);
    }
    out.endStatement();
  }
}
