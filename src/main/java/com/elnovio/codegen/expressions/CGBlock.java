/*
 * Ordered list of statements written between braces at one extra indent level. Method bodies,
 * static initializers and if branches are all such blocks, and each leaves the line open after "}"
 * for the caller to finish.
 */
package com.elnovio.codegen.expressions;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.api.CGExpr;
import com.elnovio.codegen.api.CGStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of statements written between braces.
 */
public class CGBlock {
  private final List<CGStatement> _statements = new ArrayList<>();

  public CGBlock add(CGStatement statement) {
    _statements.add(statement);
    return this;
  }

  public CGBlock _throw(CGExpr exception) {
    // Both helpers wrap the expression in a keyword statement and pass the value on unchanged.
    return add(new CGSimpleStatement("throw", exception));
  }

  public CGBlock _return(CGExpr value) {
    return add(new CGSimpleStatement("return", value));
  }

  public List<CGStatement> getStatements() {
    return _statements;
  }

  public boolean isEmpty() {
    return _statements.isEmpty();
  }

  /**
   * Writes "{", the statements one a line, and "}" without a line end.
   */
  public void write(CGOutput out) {
    out.println("{");
    out.indent();
    for (CGStatement statement : _statements) {
      // Each statement ends its own line; the block handles only the braces and the indent.
      statement.writeStatement(out);
    }
    out.outdent();
    out.print("}");
  }
}
