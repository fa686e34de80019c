package com.elnovio.codegen.expressions;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.api.CGExpr;
import com.elnovio.codegen.types.CGType;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code new Type[] {elements}}, or {@code {elements}} without a type.
 */
public class CGNewArrayExpr implements CGExpr {
  private final CGType _componentType;
  private final List<CGExpr> _elements = new ArrayList<>();

  public CGNewArrayExpr(CGType componentType) {
    _componentType = componentType;
  }

  public CGNewArrayExpr element(CGExpr element) {
    _elements.add(element);
    return this;
  }

  /**
   * Without a component type it is a bare initializer {@code {elements}}, as annotation values
   * are written.
   */
  @Override
  public void write(CGOutput out) {
    if (_componentType != null) {
      out.print("new ");
      _componentType.write(out);
      out.print("[] ");
    }
    out.print("{");
    for (int i = 0; i < _elements.size(); i++) {
      out.print(i == 0 ? "" : ", ");
      _elements.get(i).write(out);
    }
    out.print("}");
  }
}
