/*
 * Models an array type by wrapping a component type and appending brackets to both its name and
 * its written form.
 */
package com.elnovio.codegen.types;

/**
 * An array of a component type.
 */
public class CGArrayType extends CGType {
  private final CGType _componentType;

  public CGArrayType(CGType componentType) {
    _componentType = componentType;
  }

  public CGType getComponentType() {
    return _componentType;
  }

  @Override
  public String getName() {
    // Nesting stacks the brackets, so an array of an int array gives int[][].
    return _componentType.getName() + "[]";
  }

  @Override
  public void write(com.elnovio.codegen.CGOutput out) {
    _componentType.write(out);
    out.print("[]");
  }
}
