package com.elnovio.codegen.declarations;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.api.CGExpr;
import com.elnovio.codegen.types.CGType;

/**
 * A field, which as an expression is its name: {@code mods Type NAME = init;} in Java, {@code mods var NAME : Type = init} in Gosu.
 */
public class CGField extends CGDeclaration implements CGExpr {
  private final CGType _type;
  private CGExpr _initializer;

  public CGField(CGType type, String name, CGModifier... modifiers) {
    super(name, modifiers);
    _type = type;
  }

  public CGExpr getRef() {
    return this;
  }

  public CGType getType() {
    return _type;
  }

  public CGField init(CGExpr initializer) {
    _initializer = initializer;
    return this;
  }

  public void setInitializer(CGExpr initializer) {
    _initializer = initializer;
  }

  public CGExpr getInitializer() {
    return _initializer;
  }

  /**
   * As an expression, the field is its name.
   */
  @Override
  public void write(CGOutput out) {
    out.print(getName());
  }

  void writeDeclaration(CGOutput out) {
    writeHeader(out);
    if (out.isGosu()) {
      out.print("var ").print(getName()).print(" : ");
      _type.write(out);
    } else {
      _type.write(out);
      out.print(" ").print(getName());
    }
    if (_initializer != null) {
      out.print(" = ");
      _initializer.write(out);
    }
    out.endStatement();
  }
}
