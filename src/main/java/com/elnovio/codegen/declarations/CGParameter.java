/*
 * Parameter or local name with a type. As an expression, write prints only the name; as a
 * declaration it goes inside a method's parentheses. The vararg flag changes only the declared
 * form.
 */
package com.elnovio.codegen.declarations;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.CGUtil;
import com.elnovio.codegen.api.CGExpr;
import com.elnovio.codegen.types.CGType;

/**
 * A parameter or local variable: a name and a type.
 */
public class CGParameter implements CGExpr {
  private final String _name;
  private final CGType _type;
  private boolean _vararg;

  public CGParameter(String name, CGType type) {
    _name = name;
    _type = type;
  }

  public String getName() {
    return _name;
  }

  public CGType getType() {
    return _type;
  }

  public CGParameter asVararg() {
    _vararg = true;
    return this;
  }

  public boolean isVararg() {
    return _vararg;
  }

  /**
   * Unlike write, this returns a new expression built by CGUtil.ref from the name rather than the
   * parameter itself.
   */
  public CGExpr getRef() {
    return CGUtil.ref(_name);
  }

  /**
   * As an expression, the parameter is its name.
   */
  @Override
  public void write(CGOutput out) {
    out.print(_name);
  }

  public void writeDeclaration(CGOutput out) {
    if (out.isGosu()) {
      out.print(_name).print(" : ");
      _type.write(out);
      // The Gosu form marks a vararg with an array type: a vararg "xs" of String gives "xs :
      // String[]".
      out.print(_vararg ? "[]" : "");
    } else {
      _type.write(out);
      // Java varargs give "String... xs", otherwise "String xs".
      out.print(_vararg ? "... " : " ").print(_name);
    }
  }
}
