/*
 * Java interface declaration that writes "interface Name". Because isInterface is true, its
 * super-interfaces follow "extends" and its non-static methods are written without a body.
 */
package com.elnovio.codegen.declarations;

import com.elnovio.codegen.CGOutput;

/**
 * A interface written as a .java file.
 */
public class CGJavaInterface extends CGClass<CGJavaInterface> {

  public CGJavaInterface(String name, CGModifier... modifiers) {
    super(name, modifiers);
  }

  @Override
  public boolean isGosu() {
    return false;
  }

  @Override
  public boolean isInterface() {
    return true;
  }

  @Override
  public String getFileExtension() {
    return "java";
  }

  @Override
  protected void writeKind(CGOutput out) {
    out.print("interface ").print(getSimpleName());
  }
}
