/*
 * Gosu property setter that holds exactly one parameter in its list, named "value" unless one is
 * given, so the signature reads "property set Name(value : Type)". The void return type is stored
 * but never printed.
 */
package com.elnovio.codegen.declarations;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.types.CGPrimitiveType;
import com.elnovio.codegen.types.CGType;

/**
 * {@code property set Name(value : Type)}.
 */
public class CGGosuSetProperty extends CGGosuProperty<CGGosuSetProperty> {
  private final CGParameter _parameter;

  public CGGosuSetProperty(String name, CGType type, CGModifier... modifiers) {
    this(name, new CGParameter("value", type), modifiers);
  }

  public CGGosuSetProperty(String name, CGParameter parameter, CGModifier... modifiers) {
    super(name, new CGPrimitiveType("void"), modifiers);
    // Adding it to the parameter list is what makes writeParameters print it; the field keeps a
    // handle for getParameter.
    _parameter = addParameter(parameter);
  }

  public CGParameter getParameter() {
    return _parameter;
  }

  @Override
  protected void writeSignature(CGOutput out, CGClassBase<?> owner) {
    out.print("property set ").print(getName());
    writeParameters(out);
  }
}
