/*
 * Java class declaration. It reports Java as its language, so members use Java syntax; it writes
 * "class Name" after the header and names its file with the "java" extension, and it is also the
 * type created for anonymous classes.
 */
package com.elnovio.codegen.declarations;

import com.elnovio.codegen.CGOutput;

/**
 * A class written as a .java file.
 */
public class CGJavaClass extends CGClass<CGJavaClass> {

  public CGJavaClass(String name, CGModifier... modifiers) {
    super(name, modifiers);
  }

  @Override
  public boolean isGosu() {
    return false;
  }

  @Override
  public boolean isInterface() {
    return false;
  }

  @Override
  public String getFileExtension() {
    return "java";
  }

  @Override
  protected void writeKind(CGOutput out) {
    out.print("class ").print(getSimpleName());
  }
}
