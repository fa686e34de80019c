/*
 * Ordinary method declaration; only the signature differs by output language, and the rest comes
 * from CGMethodBase.write.
 */
package com.elnovio.codegen.declarations;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.types.CGType;

/**
 * A method: {@code R name(params)} in Java, {@code function name(params) : R} in Gosu.
 */
public class CGMethod extends CGMethodBase<CGMethod> {

  public CGMethod(String name, CGType returnType, CGModifier... modifiers) {
    super(name, returnType, modifiers);
  }

  @Override
  protected void writeSignature(CGOutput out, CGClassBase<?> owner) {
    if (out.isGosu()) {
      out.print("function ").print(getName());
      writeTypeParameters(out);
      writeParameters(out);
      // A void return is detected by the type's name and then left out, so such Gosu functions get
      // no ": void".
      if (!"void".equals(getReturnType().getName())) {
        out.print(" : ");
        getReturnType().write(out);
      }
    } else {
      // Java puts type parameters before the return type; the returned flag adds the separating
      // space only when some were written.
      if (writeTypeParameters(out)) {
        out.print(" ");
      }
      getReturnType().write(out);
      out.print(" ").print(getName());
      writeParameters(out);
    }
  }
}
