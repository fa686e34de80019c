/*
 * Gosu property getter whose signature is "property get Name() : Type" with empty parentheses,
 * whatever parameters were added; header, body and line ends come from CGMethodBase.write.
 */
package com.elnovio.codegen.declarations;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.types.CGType;

/**
 * {@code property get Name() : Type}.
 */
public class CGGosuGetProperty extends CGGosuProperty<CGGosuGetProperty> {

  public CGGosuGetProperty(String name, CGType type, CGModifier... modifiers) {
    super(name, type, modifiers);
  }

  @Override
  protected void writeSignature(CGOutput out, CGClassBase<?> owner) {
    out.print("property get ").print(getName()).print("() : ");
    getReturnType().write(out);
  }
}
