/*
 * Writes a constructor call: the keyword new, then either the plain type or, for an anonymous
 * class, its supertype. The collected arguments follow, and only the anonymous case adds the class
 * body after them.
 */
package com.elnovio.codegen.expressions;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.api.CGExpr;
import com.elnovio.codegen.declarations.CGClassBase;
import com.elnovio.codegen.types.CGType;

/**
 * {@code new Type(args)}; for an anonymous class, {@code new Supertype(args) { body }}.
 */
public class CGNewExpr implements CGExpr {
  private final CGType _type;
  private final CGArgumentList _arguments = new CGArgumentList();

  public CGNewExpr(CGType type) {
    _type = type;
  }

  public CGNewExpr arg(CGExpr argument) {
    _arguments.add(argument);
    return this;
  }

  @Override
  public void write(CGOutput out) {
    out.print("new ");
    // The cast runs only after the instanceof test passes. A CGClassBase that is not anonymous
    // falls to the else branch and is written as a plain type.
    if (_type instanceof CGClassBase && ((CGClassBase<?>) _type).isAnonymous()) {
      CGClassBase<?> anonymous = (CGClassBase<?>) _type;
      anonymous.getAnonymousSupertype().write(out);
      _arguments.write(out);
      anonymous.writeBody(out);
    } else {
      _type.write(out);
      _arguments.write(out);
    }
  }
}
