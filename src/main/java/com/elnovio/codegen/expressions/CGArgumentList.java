/*
 * Ordered list of argument expressions that writes itself as a parenthesized, comma-separated
 * list; with no arguments it writes "()". It is package-private and used through the calls that
 * own it.
 */
package com.elnovio.codegen.expressions;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.api.CGExpr;

import java.util.ArrayList;
import java.util.List;

/**
 * Arguments of a call, written in parentheses separated by commas.
 */
class CGArgumentList {
  private final List<CGExpr> _arguments = new ArrayList<>();

  void add(CGExpr argument) {
    _arguments.add(argument);
  }

  List<CGExpr> getArguments() {
    return _arguments;
  }

  void write(CGOutput out) {
    out.print("(");
    for (int i = 0; i < _arguments.size(); i++) {
      out.print(i == 0 ? "" : ", ");
      _arguments.get(i).write(out);
    }
    out.print(")");
  }
}
