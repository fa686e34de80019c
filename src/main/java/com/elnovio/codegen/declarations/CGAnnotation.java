/*
 * Holds an annotation type and its named arguments in insertion order. write prints "@" and the
 * type, then, when there are arguments, a parenthesized comma-separated list, with each name given
 * a colon prefix in Gosu. It always ends the line.
 */
package com.elnovio.codegen.declarations;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.api.CGExpr;
import com.elnovio.codegen.types.CGType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An annotation with named arguments: {@code @T(a = x)} in Java, {@code @T(:a = x)} in Gosu.
 */
public class CGAnnotation {
  private final CGType _annotationType;
  private final Map<String, CGExpr> _arguments = new LinkedHashMap<>();

  public CGAnnotation(CGType annotationType) {
    _annotationType = annotationType;
  }

  public CGAnnotation arg(String name, CGExpr value) {
    // Reusing a name replaces the value but keeps its first position.
    _arguments.put(name, value);
    return this;
  }

  public CGType getType() {
    return _annotationType;
  }

  public CGType getAnnotationType() {
    return _annotationType;
  }

  void write(CGOutput out) {
    out.print("@");
    _annotationType.write(out);
    if (!_arguments.isEmpty()) {
      out.print("(");
      boolean first = true;
      for (Map.Entry<String, CGExpr> argument : _arguments.entrySet()) {
        // In Java, arguments a=1 and b=2 print "(a = 1, b = 2)".
        out.print(first ? "" : ", ").print(out.isGosu() ? ":" : "").print(argument.getKey()).print(" = ");
        argument.getValue().write(out);
        first = false;
      }
      out.print(")");
    }
    out.println();
  }
}
