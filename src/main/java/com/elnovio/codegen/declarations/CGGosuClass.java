/*
 * Gosu class declaration. It reports Gosu as its language, so fields, methods and parameters use
 * Gosu syntax; it writes "class Name" and names its file with the "gs" extension, while supertypes
 * keep the inherited "extends ... implements ..." form.
 */
package com.elnovio.codegen.declarations;

import com.elnovio.codegen.CGOutput;

/**
 * A class written as a .gs file.
 */
public class CGGosuClass extends CGClass<CGGosuClass> {

  public CGGosuClass(String name, CGModifier... modifiers) {
    super(name, modifiers);
  }

  @Override
  public boolean isGosu() {
    return true;
  }

  @Override
  public boolean isInterface() {
    return false;
  }

  @Override
  public String getFileExtension() {
    return "gs";
  }

  @Override
  protected void writeKind(CGOutput out) {
    out.print("class ").print(getSimpleName());
  }
}
