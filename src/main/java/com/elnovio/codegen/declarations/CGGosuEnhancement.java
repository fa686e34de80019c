/*
 * Gosu enhancement declaration: it replaces the supertype clause with ": EnhancedType" and is
 * written to a "gsx" file. It extends CGClassBase directly rather than CGClass, and any superclass
 * or interfaces set through the inherited methods are not written.
 */
package com.elnovio.codegen.declarations;

import com.elnovio.codegen.CGOutput;
import com.elnovio.codegen.types.CGType;

import java.util.List;

/**
 * A Gosu enhancement, {@code enhancement Name : EnhancedType}, written as a .gsx file.
 */
public class CGGosuEnhancement extends CGClassBase<CGGosuEnhancement> {
  /**
   * Must be set before writing, since writeSupertypes calls write on it with no null check.
   */
  private CGType _enhancedClass;

  public CGGosuEnhancement(String name, CGModifier... modifiers) {
    super(name, modifiers);
  }

  public CGGosuEnhancement setEnhancedClass(String enhancedClassName) {
    return setEnhancedClass(com.elnovio.codegen.CGUtil.type(enhancedClassName));
  }

  public CGGosuEnhancement setEnhancedClass(CGType enhancedClass) {
    _enhancedClass = enhancedClass;
    return this;
  }

  public CGType getEnhancedClass() {
    return _enhancedClass;
  }

  @Override
  public boolean isGosu() {
    return true;
  }

  @Override
  public String getFileExtension() {
    return "gsx";
  }

  @Override
  protected void writeKind(CGOutput out) {
    out.print("enhancement ").print(getSimpleName());
  }

  @Override
  protected void writeSupertypes(CGOutput out, CGType superClass, List<CGType> interfaces) {
    out.print(" : ");
    _enhancedClass.write(out);
  }
}
