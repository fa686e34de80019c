package com.elnovio.codegen.expressions;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.api.CGExpr;

import java.util.List;

/**
 * A method call {@code target.name(args)}, or with no target {@code name(args)}. With no name the
 * target itself is called, as in {@code this(args)}. {@link #asField()} turns it into a member
 * access {@code target.name} without parentheses.
 */
public class CGInvocation implements CGExpr {
  private final CGExpr _target;
  private final String _name;
  private final CGArgumentList _arguments = new CGArgumentList();
  private boolean _field;

  public CGInvocation(CGExpr target, String name) {
    _target = target;
    _name = name;
  }

  public CGInvocation arg(CGExpr argument) {
    _arguments.add(argument);
    return this;
  }

  public CGInvocation asField() {
    _field = true;
    return this;
  }

  public List<CGExpr> getArguments() {
    return _arguments.getArguments();
  }

  @Override
  public void write(CGOutput out) {
    if (_target != null) {
      _target.write(out);
      if (_name != null) {
        out.print(".");
      }
    }
    if (_name != null) {
      out.print(_name);
    }
    if (!_field) {
      _arguments.write(out);
    }
  }
}
