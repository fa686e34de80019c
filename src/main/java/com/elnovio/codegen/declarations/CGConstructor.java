/*
 * Emits a constructor through the method machinery and replaces only the signature: Gosu output
 * gets "construct", Java output the owning class's simple name, and both are followed by the
 * parameter list.
 */
package com.elnovio.codegen.declarations;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.types.CGPrimitiveType;

/**
 * A constructor: {@code Name(params)} in Java, {@code construct(params)} in Gosu.
 */
public class CGConstructor extends CGMethod {

  public CGConstructor(CGModifier... modifiers) {
    // writeSignature prints neither the stored name nor the return type, so neither appears in the
    // output.
    super("<init>", new CGPrimitiveType("void"), modifiers);
  }

  @Override
  protected void writeSignature(CGOutput out, CGClassBase<?> owner) {
    out.print(out.isGosu() ? "construct" : owner.getSimpleName());
    writeParameters(out);
  }
}
