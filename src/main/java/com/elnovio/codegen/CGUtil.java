/*
 * Static factories for generated code. Many results are lambdas that print to a CGOutput only when
 * written, so Java or Gosu syntax is picked at that point through out.isGosu() rather than when
 * the expression is built. The private constructor keeps the class from being instantiated.
 */
package com.elnovio.codegen;

import com.elnovio.codegen.api.CGExpr;
import com.elnovio.codegen.api.CGStatement;
import com.elnovio.codegen.declarations.CGField;
import com.elnovio.codegen.declarations.CGMethodBase;
import com.elnovio.codegen.declarations.CGParameter;
import com.elnovio.codegen.expressions.CGIfThenElseExpr;
import com.elnovio.codegen.expressions.CGInvocation;
import com.elnovio.codegen.expressions.CGNewArrayExpr;
import com.elnovio.codegen.expressions.CGNewExpr;
import com.elnovio.codegen.expressions.CGSimpleStatement;
import com.elnovio.codegen.expressions.CGVarStatement;
import com.elnovio.codegen.types.CGArrayType;
import com.elnovio.codegen.types.CGPrimitiveType;
import com.elnovio.codegen.types.CGSimpleType;
import com.elnovio.codegen.types.CGType;

/**
 * Factories for the types, expressions and statements of generated code.
 */
public class CGUtil {

  private CGUtil() {
  }

  /**
   * A type by name: a primitive, an array ("X[]") or a fully qualified class name.
   */
  public static CGType type(String name) {
    // The "[]" check runs before the primitive check and recurses once per pair: "int[][]" becomes
    // an array type of an array type of the primitive int.
    if (name.endsWith("[]")) {
      return new CGArrayType(type(name.substring(0, name.length() - 2)));
    }
    if (CGPrimitiveType.isPrimitive(name)) {
      return new CGPrimitiveType(name);
    }
    return new CGSimpleType(name);
  }

  public static CGType type(Class<?> clazz) {
    // Arrays recurse on their component type; other classes use getCanonicalName, which writes a
    // nested class with dots, as in "java.util.Map.Entry".
    if (clazz.isArray()) {
      return new CGArrayType(type(clazz.getComponentType()));
    }
    return type(clazz.getCanonicalName());
  }

  public static CGInvocation invoke(CGExpr target, String name) {
    return new CGInvocation(target, name);
  }

  /**
   * A call of a method of the class being written, by name.
   */
  public static CGInvocation invoke(String name) {
    // The target is null, so the call is built with no receiver.
    return new CGInvocation(null, name);
  }

  public static CGInvocation invoke(CGMethodBase<?> method) {
    return invoke(method.getName());
  }

  /**
   * A call of the target itself, as in {@code this(args)} or {@code super(args)}.
   */
  public static CGInvocation invoke(CGExpr target) {
    // Here the name is null rather than the target.
    return new CGInvocation(target, null);
  }

  /**
   * A string literal, or null.
   */
  public static CGExpr lit(String value) {
    // A null value becomes the bare literal null, not the string "null".
    if (value == null) {
      return _null();
    }
    StringBuilder text = new StringBuilder("\"");
    for (char c : value.toCharArray()) {
      switch (c) {
        case '"': text.append("\\\""); break;
        case '\\': text.append("\\\\"); break;
        case '\n': text.append("\\n"); break;
        case '\r': text.append("\\r"); break;
        case '\t': text.append("\\t"); break;
        default:
          if (c < 0x20) {
            text.append(String.format("\\u%04x", (int) c));
          } else {
            text.append(c);
          }
      }
    }
    // The escaped text is built once here, so each later write only prints it.
    String literal = text.append('"').toString();
    return out -> out.print(literal);
  }

  public static CGExpr lit(boolean value) {
    return raw(String.valueOf(value));
  }

  public static CGExpr lit(int value) {
    return raw(String.valueOf(value));
  }

  public static CGExpr lit(long value) {
    // The suffix keeps values outside the int range valid, e.g. 5000000000 is written as
    // 5000000000L.
    return raw(value + "L");
  }

  /**
   * A name written as is: a local variable, parameter or field.
   */
  public static CGExpr ref(String name) {
    return raw(name);
  }

  public static CGExpr ref(CGField field) {
    return field;
  }

  public static CGExpr raw(String code) {
    return out -> out.print(code);
  }

  /**
   * {@code (Type) expr} in Java, {@code (expr as Type)} in Gosu.
   */
  public static CGExpr cast(CGType type, CGExpr expr) {
    return out -> {
      if (out.isGosu()) {
        out.print("(");
        expr.write(out);
        out.print(" as ");
        type.write(out);
        out.print(")");
      } else {
        // The outer parentheses let the cast be followed by a member access, as in ((String)
        // x).length().
        out.print("((");
        type.write(out);
        out.print(") ");
        expr.write(out);
        out.print(")");
      }
    };
  }

  public static CGNewExpr newExpr(CGType type) {
    return new CGNewExpr(type);
  }

  /**
   * Builds the same expression as newExpr.
   */
  public static CGNewExpr _new(CGType type) {
    return new CGNewExpr(type);
  }

  public static CGNewExpr _new(String typeName) {
    return new CGNewExpr(type(typeName));
  }

  public static CGNewArrayExpr newArray() {
    return new CGNewArrayExpr(null);
  }

  public static CGNewArrayExpr newArray(CGType componentType) {
    return new CGNewArrayExpr(componentType);
  }

  public static CGStatement assign(CGExpr target, CGExpr value) {
    return out -> {
      target.write(out);
      out.print(" = ");
      value.write(out);
      // The statement ends itself: a semicolon and a newline in Java, only a newline in Gosu.
      out.endStatement();
    };
  }

  public static CGStatement var(CGParameter variable, CGExpr initializer) {
    return new CGVarStatement(variable, initializer);
  }

  public static CGStatement _return(CGExpr value) {
    return new CGSimpleStatement("return", value);
  }

  public static CGStatement _return() {
    return new CGSimpleStatement("return", null);
  }

  public static CGStatement _throw(CGExpr exception) {
    return new CGSimpleStatement("throw", exception);
  }

  public static CGIfThenElseExpr _if(CGExpr condition) {
    return new CGIfThenElseExpr(condition);
  }

  public static CGExpr _null() {
    return raw("null");
  }

  public static CGExpr _this() {
    return raw("this");
  }

  public static CGExpr _super() {
    return raw("super");
  }
}
